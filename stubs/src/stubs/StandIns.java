package stubs;

import com.azure.storage.blob.BlobContainerClientBuilder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the stand-ins for the hosts this framework talks to, all on 127.0.0.1:
 * the CH reporting / real-time results / queue API (port 5000), MongoDB (mongo-java-server, port 27017),
 * an SMTP server with IMAP to read the mail back (GreenMail, ports 3025 and 3143), and the "reports"
 * container in Azurite (started by stubs/start, port 10000), made with Azurite's published dev account,
 * and the BrowserStack / Sauce Labs hub stand-in (HTTPS, port 4443, with the key stubs/start makes).
 * Argument: the folder the stand-ins store what they receive in (default stubs/run).
 */
public class StandIns {

	/** Azurite's published development account, not a secret */
	private static final String AZURITE = "DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;"
			+ "AccountKey=Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==;"
			+ "BlobEndpoint=http://127.0.0.1:10000/devstoreaccount1;";

	public static void main(String[] args) throws Exception {
		Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/run").toAbsolutePath();

		new BlobContainerClientBuilder().connectionString(AZURITE).containerName("reports").buildClient()
				.createIfNotExists();
		System.out.println("Azure Blob Storage stand-in (Azurite) has the container reports");

		ReportApiStandIn.start(5000, folder.resolve("http"));

		MongoServer mongo = new MongoServer(new MemoryBackend());
		mongo.bind("127.0.0.1", 27017);
		System.out.println("MongoDB stand-in on mongodb://127.0.0.1:27017");

		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
		mail.start();
		System.out.println("SMTP stand-in on 127.0.0.1:3025, its mailboxes over IMAP on 127.0.0.1:3143");
		WebDriverHubStandIn.start(4443, folder.resolve("hub.p12").toString(), "changeit".toCharArray());
		System.out.println("Stand-ins ready");
	}
}
