/*
 * Holds one message under filtering: its MTA queue id, parsed MIME content, participants and the
 * actions that change it at the MTA, plus a random id, a processing trace and a handler status set
 * later.
 */
package msh.app.lib;

import jakarta.mail.internet.MimeMessage;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.SneakyThrows;

import msh.app.lib.action.iface.MilterMessageActions;
import msh.app.lib.log.MessageProcessingTrace;
import msh.app.lib.log.iface.IMessageProcessingTrace;

@Getter
@RequiredArgsConstructor
public class Message {
    private final String mshId = UUID.randomUUID().toString();
    private final String queueId;
    private final MimeMessage mimeMessage;
    private final ParticipantCollection participants;
    private final MilterMessageActions milterMessageActions;
    private final IMessageProcessingTrace processingTrace = new MessageProcessingTrace();
    @Setter
    private MilterHandlerStatus milterHandlerStatus;

    /** The envelope sender, or null when the MTA gave no valid one. */
    public MailAddress getSender() {
        // Reuses the participant filter with FROM only and takes the first match, or null when
        // there is none.
        return getRecipients(List.of(ParticipantType.FROM)).stream()
                .findFirst()
                .map(Participant::mailAddress)
                .orElse(null);
    }

    @SneakyThrows
    public String getSubject() {
        // A missing subject reads as an empty string; a MessagingException is rethrown unchecked.
        return Objects.toString(mimeMessage.getSubject(), "");
    }

    public List<Participant> getRecipients(List<ParticipantType> types) {
        return participants.stream().filter(p -> types.contains(p.type())).toList();
    }
}
