/*
 * Gathers one message's milter data across callbacks: envelope participants, headers, MTA macros
 * and body chunks. It then turns that data into a Message. Body chunks are appended in arrival
 * order. toMessage parses the body behind a leading newline into a MimeMessage and adds the
 * collected headers on top. The queue id comes from the first macro named "i".
 */
package msh.app.milter;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.util.Objects;
import java.util.Properties;

import lombok.SneakyThrows;

import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.MimeHeaderCollection;
import msh.app.lib.MtaMacro;
import msh.app.lib.MtaMacroCollection;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantCollection;
import msh.app.milter.actions.MilterMessageActionsImpl;

public class MilterDataCollector {

	private final ParticipantCollection envelopeParticipants = new ParticipantCollection();
	private final MimeHeaderCollection mimeHeaderCollection = new MimeHeaderCollection();
	private final MtaMacroCollection mtaMacroCollection = new MtaMacroCollection();

	/**
	 * Starts empty rather than null, so the first append and the conversion need no null check.
	 */
	private byte[] bodyBytes = new byte[0];

	public void addParticipant(Participant participant) {
		envelopeParticipants.add(participant);
	}

	public void addHeader(MimeHeader mimeHeader) {
		mimeHeaderCollection.add(mimeHeader);
	}

	public void addBodyBytes(byte[] bytes) {
		// Null or empty chunks are ignored, so callers may pass a missing body straight through.
		if (Objects.isNull(bytes) || bytes.length == 0) {
			return;
		}

		// Each call allocates a new array and copies both parts, so k chunks cost repeated copies.
		// For example, three 10-byte chunks build arrays of 10, 20 and 30 bytes.
		final byte[] result = new byte[bodyBytes.length + bytes.length];

		System.arraycopy(bodyBytes, 0, result, 0, bodyBytes.length);
		System.arraycopy(bytes, 0, result, bodyBytes.length, bytes.length);

		bodyBytes = result;
	}

	@SneakyThrows
	private MimeMessage toMimeMessage() {
		// An empty body becomes one zero byte; the next step then prefixes it with a newline,
		// giving {'\n', 0}.
		if (Objects.isNull(bodyBytes) || bodyBytes.length == 0) {
			bodyBytes = new byte[1];
		}

		// A leading newline makes the parser see an empty header block at once. Every body line is
		// then treated as content, and headers come only from the collection below.
		if (bodyBytes[0] != '\n') {
			final byte[] result = new byte[bodyBytes.length + 1];

			result[0] = '\n';
			System.arraycopy(bodyBytes, 0, result, 1, bodyBytes.length);
			bodyBytes = result;
		}

		MimeMessage message;
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bodyBytes)) {
			message = new MimeMessage(Session.getDefaultInstance(new Properties()), byteArrayInputStream) {
				// Keeps the Message-ID the MTA received; one is made only for a message that has none.
				@Override
				protected void updateMessageID() throws MessagingException {
					if (getHeader("Message-ID") == null) {
						super.updateMessageID();
					}
				}
			};

			// Headers are added in the order received, and addHeader keeps repeated names instead
			// of replacing them.
			for (MimeHeader mimeHeader : mimeHeaderCollection) {
				message.addHeader(mimeHeader.getName(), mimeHeader.getValue());
			}
		}

		// Updates headers derived from the content after the milter headers have been added; the
		// received Message-ID stays.
		message.saveChanges();

		return message;
	}

	public Message toMessage(final MilterMessageActionsImpl milterMessageActions) {
		final MimeMessage mimeMessage = toMimeMessage();
		final String queueId = getQueueId();

		return new Message(queueId, mimeMessage, envelopeParticipants, milterMessageActions);
	}

	public void addMacro(MtaMacro mtaMacro) {
		mtaMacroCollection.add(mtaMacro);
	}

	/**
	 * The first macro named "i" in insertion order wins; "?" is returned when none was recorded.
	 */
	private String getQueueId() {
		return mtaMacroCollection
				.stream()
				.filter(macro -> macro.getName().equals("i"))
				.findFirst()
				.map(MtaMacro::getValue)
				.orElse("?");
	}

}
