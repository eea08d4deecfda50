/*
 * A snapshot of one message for the message log: its two ids, the time it was taken, the sender
 * address, the TO recipients' addresses and the subject. Lombok's @Value makes the fields private
 * and final and adds getters, which the JSON mapper in MessageTextLogCreator reads when it turns
 * the object into a tree.
 */
package msh.app.lib.log;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.Value;

import msh.app.lib.MailAddress;
import msh.app.lib.Message;
import msh.app.lib.ParticipantType;

@Value
public class MessageLogDto {
    String mshId;
    String queueId;
    String time;
    String sender;
    List<String> recipients;
    String subject;

    public static MessageLogDto from(Message message) {
        MailAddress sender = message.getSender();

        return new MessageLogDto(message.getMshId(), message.getQueueId(),
                OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                sender == null ? "" : sender.getAddress(),
                message.getRecipients(List.of(ParticipantType.TO)).stream()
                        .map(p -> p.mailAddress().getAddress())
                        .toList(),
                message.getSubject());
    }
}
