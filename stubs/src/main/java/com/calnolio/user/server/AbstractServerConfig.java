// Stand-in for the maker's library com.calnolio.user: the server's configuration as the library sees it; the last one made is the instance, and it sends mail with its mail account.
package com.calnolio.user.server;

import javax.mail.MessagingException;

import ln.mail.MailAccountConfig;
import ln.mail.MailMessage;
import ln.mail.MailMessageService;

public abstract class AbstractServerConfig {

	private static volatile AbstractServerConfig instance;

	protected AbstractServerConfig() {
		instance = this;
	}

	public static AbstractServerConfig getInstance() {
		return instance;
	}

	public abstract MailAccountConfig getMailAccountConfig();

	public void sendEmail(MailMessage mail) throws MessagingException {
		MailMessageService.sendMail(mail, getMailAccountConfig());
	}
}
