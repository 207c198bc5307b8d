// Stand-in for the maker's library com.calnolio.lisa.mail: a mail whose body is a media document; it becomes a mail message (text part) in a given format context.
package com.calnolio.lisa.mail;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.htmlmail.ModelFileProvider;
import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.mail.MailMessage;
import ln.mail.MailRecipient;
import ln.mail.TextMailPart;

public class MediaDocumentMessage {

	private final Object subject;
	private final DataFormatContext context;
	private final MediaDocument document;
	private final MailRecipient recipient;
	private boolean displayFooter;
	private String serverName;
	private ModelFileProvider modelFileProvider;

	public MediaDocumentMessage(Object subject, MediaDocument document) {
		this(subject, null, document, null);
	}

	public MediaDocumentMessage(Object subject, DataFormatContext context, MediaDocument document, MailRecipient recipient) {
		this.subject = subject;
		this.context = context;
		this.document = document;
		this.recipient = recipient;
	}

	public void setDisplayFooter(boolean displayFooter, String serverName) {
		this.displayFooter = displayFooter;
		this.serverName = serverName;
	}

	/** Supplies the files (images) the document refers to. */
	public void setModelFileProvider(ModelFileProvider provider) {
		this.modelFileProvider = provider;
	}

	public MailMessage createMailMessage(DataFormatContext formatContext) {
		DataFormatContext f = formatContext != null ? formatContext : context;
		String subjectText = subject instanceof Data && f != null ? String.valueOf(f.format((Data<?>) subject)) : String.valueOf(subject);
		MailMessage message = new MailMessage(subjectText);
		if (recipient != null) {
			message.addRecipient(recipient);
		}
		String body = document == null ? "" : String.valueOf(document);
		if (displayFooter && serverName != null) {
			body = body + "\n\n-- \n" + serverName;
		}
		message.addMailPart(new TextMailPart(body));
		return message;
	}
}
