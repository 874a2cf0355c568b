/*
 * Runs manual checks of the XML helpers against fixed local files and prints the results to
 * standard output. main passes a file stream to the manifest SAX parser, prints each returned
 * string, then passes the whole list back to build a usage XML string. testActions does the same
 * with the action DOM parser, whose rows are read as type, name and id at indexes 0 to 2, and
 * turns them into an XML string.
 */
package com.zalrenex.psr.test.utils.test;

import com.zalrenex.psr.test.utils.ActionUtils;
import com.zalrenex.psr.test.utils.ManifestUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AndroidUtilsTest {

	public static void main(String[] args) {
		try {
			String xmlFile = "C:\\Users\\testuser\\Desktop\\Temp\\blah\\blah11op.xml";
			InputStream inputStream = new FileInputStream(xmlFile);
			ManifestUtils manifestUtils = new ManifestUtils();
			List<String> docAction = manifestUtils.processDocumentManifestXMLBySAX(inputStream);
			for (int i = 0; i < docAction.size(); i++) {
				System.out.println("Package ID" + docAction.get(i));
			}
			String strDocumentUsageXML = manifestUtils.getDocumentUsageXML(docAction);
			System.out.println(strDocumentUsageXML);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	private static byte[] readTemplateFile(String templatePath) throws IOException {
		File templateFile = new File(templatePath);
		// The buffer is sized from the file length before the file is opened, and the cast to int
		// limits it to files under 2 GB.
		byte[] tempFileBuf = new byte[(int) templateFile.length()];
		BufferedInputStream f = null;
		try {
			f = new BufferedInputStream(new FileInputStream(templatePath));
			f.read(tempFileBuf);

		} finally {
			// f stays null if opening fails, so close is skipped, and any close error is swallowed
			// so it cannot replace the read's own exception.
			if (f != null)
				try {
					f.close();
				} catch (IOException ignored) {
				}
		}
		return tempFileBuf;
	}

	public static void testActions() {
		try {
			String xmlFile = "C:\\Users\\testuser\\Desktop\\Temp\\MahXML.xml";
			ActionUtils actionUtils = new ActionUtils();

			InputStream inputStream = new FileInputStream(xmlFile);
			List<String[]> actionList = actionUtils.processActionXMLByDOM(inputStream);
			inputStream.close();

			for (int i = 0; i < actionList.size(); i++) {
				String[] action = actionList.get(i);
				// Each row needs at least three entries, or the indexing throws and the generic
				// handler below reports it.
				System.out.println("Action type: " + action[0] + ", Action Name: " + action[1] + ", Action Id: " + action[2]);
			}

			String myXML = actionUtils.getRPDataXML(actionList);
			System.out.println(myXML);
			System.out.println("Done");
		} catch (Exception e) {
			System.out.println("Error while testing");
			e.printStackTrace();
		}
	}

}
