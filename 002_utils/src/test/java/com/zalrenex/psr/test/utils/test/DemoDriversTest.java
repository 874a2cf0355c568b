/*
 * Runs the console demo drivers and checks their printed output by capturing System.out. Several
 * drivers read input from fixed absolute paths, so those tests write the input file first and look
 * for lines derived from it, such as the action line built from type 9, MDM_MESSAGE and 42527. The
 * unqualified GenericUtilsTest resolves to a class in this package, not to the test class of that
 * name in the parent package.
 */
package com.zalrenex.psr.test.utils.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrenex.psr.test.utils.ActionUtils;
import com.zalrenex.psr.test.utils.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class DemoDriversTest {

	private static final String ACTION_LINE = "Action type: 9, Action Name: MDM_MESSAGE, Action Id: 42527";

	/**
	 * Unlike Runnable, run may throw checked exceptions, so main methods and static calls fit as
	 * lambdas.
	 */
	private interface Demo {
		void run() throws Exception;
	}

	/**
	 * The original stream is restored in finally, so a failing demo cannot leave System.out
	 * redirected for later tests; autoflush makes each println reach the buffer at once.
	 */
	private static String output(Demo demo) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			demo.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void actionUtilsMainPrintsItsSampleAction() throws Exception {
		assertTrue(output(() -> ActionUtils.main(new String[0])).contains(ACTION_LINE));
	}

	@Test
	void genericUtilsTestFillsThePlaceholders() throws Exception {
		assertTrue(output(() -> GenericUtilsTest.main(new String[0])).contains("Final: <phoneNumber>120-120-120</phoneNumber>"
				+ "<bluetoothMacAddress>00:00:5E:00:53:01</bluetoothMacAddress><wifiMacAddress>00:00:5E:00:53:02</wifiMacAddress>"));
	}

	@Test
	void androidUtilsTestPrintsDocumentPackages() throws Exception {
		// The manifest's single DocumentDistributionActionRequest carries pkg-1, which must appear
		// in both the package line and the usage XML.
		Files.write(Paths.get("C:\\Users\\testuser\\Desktop\\Temp\\blah\\blah11op.xml"), ("<Manifest><ActionReq Name=\"DocumentDistributionActionRequest\">"
				+ "<actionParameters><param name=\"ID\">pkg-1</param></actionParameters></ActionReq></Manifest>").getBytes());
		String printed = output(() -> AndroidUtilsTest.main(new String[0]));
		assertTrue(printed.contains("Package IDpkg-1"), printed);
		assertTrue(printed.contains("<DocumentUsage type=\"Device Documents\"><pkg><pkgId>pkg-1</pkgId>"), printed);
	}

	@Test
	void testActionsPrintsActionsAndResults() throws Exception {
		// Type 9, MDM_MESSAGE and 42527 in this file are the values ACTION_LINE and the
		// ActionResult check expect.
		Files.write(Paths.get("C:\\Users\\testuser\\Desktop\\Temp\\MahXML.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
				+ "<Response Status=\"true\" Type=\"ACTIONS_SYNCH_REQUEST\"><Actions><Action version=\"1.0\" type=\"9\" ><actionParameters>"
				+ "<param name=\"ActionName\" value=\"MDM_MESSAGE\"></param><param name=\"ID\" value=\"42527\"></param>"
				+ "<param name=\"Date\" value=\"2013-09-02 07:35:35.545332\"></param><param name=\"Priority\" value=\"10\"></param></actionParameters>"
				+ "<data><param name=\"MessageText\" value=\"nowhere\"></param><param name=\"MessageTitle\" value=\"i m here\"></param>"
				+ "<param name=\"CustomAttribute\" value=\"\"></param></data></Action></Actions></Response>").getBytes());
		String printed = output(AndroidUtilsTest::testActions);
		assertTrue(printed.contains(ACTION_LINE), printed);
		assertTrue(printed.contains("<ActionResult ID=\"42527\" type=\"9\">"), printed);
		assertTrue(printed.contains("Done"), printed);
	}

	@Test
	void androidUtilsPrintsCleanUpMessage() throws Exception {
		assertTrue(output(() -> new AndroidUtils().test()).contains("This is under clean-up"));
	}
}
