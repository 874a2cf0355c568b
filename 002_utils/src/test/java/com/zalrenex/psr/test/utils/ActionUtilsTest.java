/*
 * Exercises ActionUtils: two parsers that turn an action-sync response into rows of type, action
 * name and ID, the builder that turns such rows into an ActionResults reply, and the lookup of a
 * document's key and download path. Malformed XML makes both parsers return null instead of
 * throwing.
 */
package com.zalrenex.psr.test.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActionUtilsTest {

	private final ActionUtils actionUtils = new ActionUtils();

	private static InputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes());
	}

	@Test
	void domReadsTypeNameAndIdOfEachAction() {
		// Param order inside actionParameters does not matter, since the second action lists ID
		// before ActionName yet still gives 4, WIPE, 2; the ID param under data is not read.
		List<String[]> actions = actionUtils.processActionXMLByDOM(stream("<Response><Actions>"
				+ "<Action type=\"9\"><actionParameters><param name=\"ActionName\" value=\"MSG\"/><param name=\"ID\" value=\"1\"/></actionParameters>"
				+ "<data><param name=\"ID\" value=\"data\"/></data></Action>"
				+ "<Action type=\"4\"><actionParameters><param name=\"ID\" value=\"2\"/><param name=\"ActionName\" value=\"WIPE\"/></actionParameters></Action>"
				+ "</Actions></Response>"));
		assertEquals(2, actions.size());
		assertArrayEquals(new String[] { "9", "MSG", "1" }, actions.get(0));
		assertArrayEquals(new String[] { "4", "WIPE", "2" }, actions.get(1));
		assertNull(actionUtils.processActionXMLByDOM(stream("<Response><Action>")));
	}

	@Test
	void saxReadsParamValueOrTextOutsideData() {
		// Here the values sit in element text, and the ID param under data does not replace 7 from
		// actionParameters.
		List<String[]> actions = actionUtils.processActionXMLBySAX(stream("<Response><Action type=\"9\">"
				+ "<actionParameters><param name=\"ActionName\">MSG</param><param name=\"ID\">7</param></actionParameters>"
				+ "<data><param name=\"ID\">data</param></data></Action></Response>"));
		assertEquals(1, actions.size());
		assertArrayEquals(new String[] { "9", "MSG", "7" }, actions.get(0));
		// The same parser also takes value attributes and a document whose root is the Action
		// itself.
		actions = actionUtils.processActionXMLBySAX(stream("<Action type=\"9\"><actionParameters>"
				+ "<param name=\"ActionName\" value=\"MSG\"></param><param name=\"ID\" value=\"8\"></param></actionParameters></Action>"));
		assertArrayEquals(new String[] { "9", "MSG", "8" }, actions.get(0));
		assertNull(actionUtils.processActionXMLBySAX(stream("<Response><Action>")));
	}

	@Test
	void resultsReportEachActionCompleted() {
		// Each row yields one ActionResult that takes ID from index 2 and type from index 0; the
		// action name at index 1 is left out, and both results carry the status Completed.
		String xml = actionUtils.getRPDataXML(Arrays.asList(new String[] { "9", "MSG", "7" }, new String[] { "4", "W", "8" }));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ActionResults>"
				+ "<ActionResult ID=\"7\" type=\"9\"><param name = \"status\">Completed</param></ActionResult>"
				+ "<ActionResult ID=\"8\" type=\"4\"><param name = \"status\">Completed</param></ActionResult>"
				+ "</ActionResults>", xml);
	}

	@Test
	void fileUrlOfFirstMatchingDocument() throws Exception {
		Path sample = Paths.get("G:/Sample.txt");
		Files.createDirectories(sample.getParent());
		Files.write(sample, Arrays.asList("{\"encKey\":\"k1\",\"fileUrl\":\"https://h/cdn-content/a/one.pdf\",",
				"\"fileName\":\"one.pdf\",\"Device:dev1\"}",
				"{\"encKey\":\"k2\",\"fileUrl\":\"https://h/cdn-content/b/two.pdf\",\"fileName\":\"two.pdf\",\"Device:dev2\"}"));
		try {
			assertEquals(Arrays.asList("k2", "/b/two.pdf"), actionUtils.fetchFileUrlForDocumentDownloaded("dev2", "two.pdf", ""));
			// A non-empty third argument is searched in place of the file, since k0 occurs only
			// there; the partial name one still matches one.pdf.
			assertEquals(Arrays.asList("k0", "/z.pdf"), actionUtils.fetchFileUrlForDocumentDownloaded("dev1", "one",
					"{\"encKey\":\"k0\",\"fileUrl\":\"https://h/cdn-content/z.pdf\",\"fileName\":\"one.pdf\",\"Device:dev1\"}"));
			// Device and file name must match within one record, so dev1 with two.pdf finds
			// nothing.
			assertNull(actionUtils.fetchFileUrlForDocumentDownloaded("dev1", "two.pdf", ""));
		} finally {
			Files.delete(sample);
		}
		// Once the file is deleted the lookup returns null rather than throwing.
		assertNull(actionUtils.fetchFileUrlForDocumentDownloaded("dev1", "one.pdf", ""));
	}
}
