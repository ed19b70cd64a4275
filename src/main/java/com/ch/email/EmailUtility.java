/*
 * Sends one mail with an HTML body and a file attachment over SMTP. Host, port, sender and
 * recipients come from PropertyCache, and login is switched on only when a user name is
 * configured. Mail and file errors are rethrown as a FrameworkException naming the subject.
 */
package com.ch.email;

import com.ch.exception.PropertyNotFoundException;
import com.ch.reports.FrameworkException;
import com.ch.utils.PropertyCache;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang3.StringUtils;

/**
 * Mails a report over SMTP; server, sender and recipients come from ch-services.properties
 * (SMTP_HOST, SMTP_PORT, EMAIL_FROM, EMAIL_TO and, when the server asks for them, SMTP_USERNAME and SMTP_PASSWORD)
 */
public class EmailUtility {

	private static final Logger LOGGER = Logger.getLogger(EmailUtility.class.getName());

	public static void sendFile(String subject, String body, File file)
			throws PropertyNotFoundException, FrameworkException {
		Properties props = new Properties();
		props.put("mail.smtp.host", PropertyCache.getProperty("SMTP_HOST"));
		props.put("mail.smtp.port", PropertyCache.getProperty("SMTP_PORT"));
		String from = PropertyCache.getProperty("EMAIL_FROM");
		String to = PropertyCache.getProperty("EMAIL_TO");
		// The optional credentials come from the full property set, where an absent key yields
		// null rather than an error.
		Properties all = PropertyCache.getAllProperties();
		String userName = all.getProperty("SMTP_USERNAME");
		String password = all.getProperty("SMTP_PASSWORD");
		Authenticator authenticator = null;
		// A null or empty user name leaves mail.smtp.auth unset and the authenticator null, so the
		// session connects without logging in. The password is not checked and may be null even
		// when a user name is set.
		if (StringUtils.isNotEmpty(userName)) {
			props.put("mail.smtp.auth", "true");
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, password);
				}
			};
		}
		try {
			Message message = new MimeMessage(Session.getInstance(props, authenticator));
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			message.setSubject(subject);
			MimeBodyPart bodyPart = new MimeBodyPart();
			bodyPart.setContent(body, "text/html; charset=utf-8");
			MimeBodyPart attachment = new MimeBodyPart();
			// An unreadable file fails here with an IOException, before anything is sent.
			attachment.attachFile(file);
			// Parts keep this order: the HTML body first, then the attachment.
			message.setContent(new MimeMultipart(bodyPart, attachment));
			Transport.send(message);
			LOGGER.info("Mail sent to " + to);
		} catch (MessagingException | IOException e) {
			throw new FrameworkException("Unable to send mail " + subject, e);
		}
	}
}
