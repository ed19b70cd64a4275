package com.ch.email;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.ch.constants.FileConstants;
import com.ch.utils.PropertyReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.SubjectTerm;

import org.testng.annotations.Test;

public class EmailUtilityTest {

	@Test
	public void reportIsMailedToEachRecipient() throws Exception {
		PropertyReader.getInstance(FileConstants.CONFIG_HOME + "ch-services.properties");
		File report = Files.createTempFile("extent", ".html").toFile();
		Files.writeString(report.toPath(), "<html>report</html>");
		String subject = "Extent report " + UUID.randomUUID();

		EmailUtility.sendFile(subject, "<b>summary</b>", report);

		// EMAIL_TO is qa@localhost,lead@localhost; GreenMail's IMAP logs each mailbox in with its address
		for (String recipient : new String[] { "qa@localhost", "lead@localhost" }) {
			Store store = Session.getInstance(new Properties()).getStore("imap");
			store.connect("127.0.0.1", 3143, recipient, recipient);
			Folder inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_ONLY);
			Message[] messages = inbox.search(new SubjectTerm(subject));
			assertEquals(messages.length, 1);
			Multipart parts = (Multipart) messages[0].getContent();
			assertTrue(parts.getBodyPart(0).getContentType().toLowerCase().startsWith("text/html"));
			assertEquals(parts.getBodyPart(0).getContent(), "<b>summary</b>");
			assertEquals(parts.getBodyPart(1).getFileName(), report.getName());
			store.close();
		}
	}
}
