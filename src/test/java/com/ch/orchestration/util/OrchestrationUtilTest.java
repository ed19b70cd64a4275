package com.ch.orchestration.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;

import org.testng.annotations.Test;

public class OrchestrationUtilTest {

	@Test
	public void linksAreStoredReadBackAndFound() throws Exception {
		TestLinkConfig config = new TestLinkConfig();
		config.setLinkFilePath(Files.createTempDirectory("links").resolve("exec").toString());
		config.setExecutionId("exec-42");
		OrchestrationUtil util = new OrchestrationUtil();
		assertTrue(util.read(config).isEmpty());

		TestLink link = new TestLink();
		link.setPreviousTestId("createOrder");
		link.setNextTestId("payOrder");
		link.put("orderId", "A-1001");
		ArrayList<TestLink> links = new ArrayList<>();
		links.add(link);
		util.write(config, links);

		ArrayList<TestLink> read = util.read(config);
		assertEquals(util.findByPreviousTestId(read, "createOrder").get("orderId"), "A-1001");
		assertEquals(util.findByNextTestId(read, "payOrder").getPreviousTestId(), "createOrder");
		assertNull(util.findByNextTestId(read, "refundOrder"));
	}
}
