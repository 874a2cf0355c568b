/*
 * Turns action-sync XML responses into lists of three-element string arrays, and builds a result
 * XML from such lists. Each array holds the Action's type attribute at index 0, the ActionName
 * param value at index 1 and the ID param value at index 2. The SAX and DOM parsers both fill this
 * layout, and getRPDataXML reads indexes 0 and 2 back out. A separate method splits a text
 * response on marker words to pull out a key and file URL for a matching device and document.
 * Errors in every parsing method are printed and returned as null rather than thrown.
 */
package com.zalrenex.psr.test.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActionUtils {

	/**
	 * Runs the DOM parser on one inline action and prints each triple; with this sample it prints
	 * type 9, name MDM_MESSAGE and ID 42527.
	 */
	public static void main(String[] args) {

		String data = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Response Status=\"true\" Type=\"ACTIONS_SYNCH_REQUEST\"><Actions><Action version=\"1.0\" type=\"9\" ><actionParameters><param name=\"ActionName\" value=\"MDM_MESSAGE\"></param><param name=\"ID\" value=\"42527\"></param><param name=\"Date\" value=\"2013-09-02 07:35:35.545332\"></param><param name=\"Priority\" value=\"10\"></param></actionParameters><data><param name=\"MessageText\" value=\"nowhere\"></param><param name=\"MessageTitle\" value=\"i m here\"></param><param name=\"CustomAttribute\" value=\"\"></param></data></Action></Actions></Response>";

		InputStream inputStream = new ByteArrayInputStream(data.getBytes());

		ActionUtils actionUtils = new ActionUtils();

		List<String[]> actionList = actionUtils
				.processActionXMLByDOM(inputStream);

		for (int i = 0; i < actionList.size(); i++) {
			String[] action = actionList.get(i);
			System.out.println("Action type: " + action[0] + ", Action Name: "
					+ action[1] + ", Action Id: " + action[2]);

		}

	}

	/**
	 * Builds one ActionResult element per triple, with ID from index 2 and type from index 0, each
	 * marked Completed; an empty list yields only the declaration and an empty ActionResults root.
	 */
	public String getRPDataXML(List<String[]> actionList) {

		StringBuffer xmlBody = new StringBuffer();
		String actionDetails[];
		String xml;

		xmlBody.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ActionResults>");

		for (int i = 0; i < actionList.size(); i++) {
			actionDetails = actionList.get(i);
			xml = "<ActionResult ID=\"" + actionDetails[2] + "\" type=\""
					+ actionDetails[0]
					+ "\"><param name = \"status\">Completed</param></ActionResult>";
			xmlBody.append(xml);
		}

		xmlBody.append("</ActionResults>");

		return xmlBody.toString();

	}

	/**
	 * Parser class to parse the Action Sync XML data and extract the Action
	 * details
	 * 
	 * @param xml
	 */
	public List<String[]> processActionXMLBySAX(InputStream xml) {

		// Declared final so the anonymous handler below can add to it; the handler fills it during
		// parsing, and the method returns it afterwards.
		final List<String[]> actionList = new ArrayList<String[]>();
		// Get an instance of the Parser Factory
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

		try {
			// Reject DOCTYPE declarations to prevent external entity resolution
			saxParserFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
			// Get an instance of the SAX Parser
			SAXParser saxParser = saxParserFactory.newSAXParser();

			// Handler state spans callbacks: elementAction opens at an action start tag,
			// elementActionParameters opens only inside an action, and the two param flags are set
			// only when a param has no value attribute, so that characters() gathers its text
			// instead.
			DefaultHandler defaulthandler = new DefaultHandler() {
				// Initialize the parse flags to false
				boolean elementAction = false;
				boolean elementActionParameters = false;
				boolean elementParamActionName = false;
				boolean elementParamActionId = false;
				String[] actionDetails = null;

				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {

					// Names are compared case-insensitively by qualified name, so both Action and
					// action start a new triple; type is null when that attribute is absent.
					if (qName.equalsIgnoreCase("action")) {
						actionDetails = new String[3];
						actionDetails[0] = attributes.getValue("type");
						elementAction = true;
					}
					if (elementAction) {
						if (qName.equalsIgnoreCase("actionparameters")) {
							elementActionParameters = true;
						}
					}
					if (elementActionParameters) {
						if (qName.equalsIgnoreCase("param")) {
							// The value attribute is taken; a param without one gives its text content.
							if (attributes.getValue("name").equalsIgnoreCase(
									"actionname")) {
								actionDetails[1] = attributes.getValue("value");
								// True only when the value attribute is missing, which lets
								// characters() fill this slot from the element text.
								elementParamActionName = actionDetails[1] == null;

							}
							if (attributes.getValue("name").equalsIgnoreCase(
									"ID")) {
								actionDetails[2] = attributes.getValue("value");
								elementParamActionId = actionDetails[2] == null;

							}
						}
					}

				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					// Leaving actionParameters stops param matching, so a param under data, such
					// as MessageText, is never read.
					if (qName.equalsIgnoreCase("actionparameters")) {
						elementActionParameters = false;
					}
					// The triple is added only at the closing tag.
					if (qName.equalsIgnoreCase("action")) {
						actionList.add(actionDetails);
						elementAction = false;
					}
					// Clearing both flags here stops text after the param from being appended to
					// the name or ID.
					if (qName.equalsIgnoreCase("param")) {
						elementParamActionName = false;
						elementParamActionId = false;
					}

				}

				// The parser may deliver text in several chunks, so each chunk is appended.
				public void characters(char ch[], int start, int length)
						throws SAXException {

					if (elementParamActionName) {
						// Null becomes an empty string before appending, so the chunks 42 and 527
						// join into 42527.
						actionDetails[1] = (actionDetails[1] == null ? "" : actionDetails[1]) + new String(ch, start, length);

					}
					if (elementParamActionId) {
						actionDetails[2] = (actionDetails[2] == null ? "" : actionDetails[2]) + new String(ch, start, length);

					}
				}

			};

			// parse drives the callbacks above synchronously, so the list is complete when it
			// returns.
			saxParser.parse(xml, defaulthandler);

			return actionList;

		} catch (ParserConfigurationException pce) {
			System.out.println("Unable to configure SAX parser");
			pce.printStackTrace();
			return null;
		} catch (SAXException saxe) {
			System.out.println("SAX parser error");
			saxe.printStackTrace();
			return null;
		} catch (IOException ioe) {
			System.out.println("IO Error while parsing XML file");
			ioe.printStackTrace();
			return null;
		}
	}

	/**
	 * Method to parse the document-download related actions and get the fileUrl
	 * 
	 * @return
	 */
	public List<String> fetchFileUrlForDocumentDownloaded(String deviceName,
			String documentName, String dataString) {

		String fileUrl = "";
		String encKey = "";
		List<String> encAndUrlList = null;
		try {
			// READING THE DOCUMENT SYNC RESPONSE
			BufferedReader br = new BufferedReader(new FileReader(new File(
					"G:/Sample.txt")));

			String line = "";

			// Lines are appended with no separator, so the passed-in text is extended by the file
			// contents with line breaks removed.
			while ((line = br.readLine()) != null) {

				dataString += line;
			}
			br.close();
			// Index 0 is the text before the first encKey and is skipped. In each later segment,
			// text before fileUrl holds the key, text between fileUrl and fileName holds the URL,
			// and text after Device: names the device.
			String encKeyArray[] = dataString.split("encKey");
			for (int index = 1; encKeyArray.length > index; index++) {
				String fileUrlArray[] = encKeyArray[index].split("fileUrl"), fileNameArray[];
				fileNameArray = fileUrlArray[1].split("fileName");
				String[] deviceNameArray = fileNameArray[1].split(
						"Device:");

				// FOR FINDING THAT FILE URL WHICH IS BEING DOWNLOADED BY OUR
				// DEVICE THAT THEIR ARE SO MANY DOCUMENTS IN THE LIST
				// PROVIDED IN SYNC RESPONSE
				if (deviceNameArray[1].contains(deviceName)
						&& fileNameArray[1].contains(documentName)) {
					// Only the first entry whose device part contains deviceName and whose
					// file-name part contains documentName is used; if none matches, the initial
					// null is returned. A segment lacking fileUrl, fileName or Device: raises an
					// index error, which is caught and also gives null.
					encAndUrlList = new ArrayList<String>();
					String[] urlArray = fileNameArray[0].split(",");
					// The URL is the text before the first comma after fileUrl, with quotes and
					// colons stripped, and only the part between the first and second cdn-content
					// kept.
					fileUrl = urlArray[0].replaceAll("\"", "");
					fileUrl = fileUrl.replaceAll(":", "");
					fileUrl = fileUrl.split("cdn-content")[1];
					// The key is the text between encKey and fileUrl, with quotes, colons and
					// commas removed; the list holds the key first, then the URL.
					encKey = fileUrlArray[0].replaceAll("\"", "");
					encKey = encKey.replaceAll(":", "");
					encKey = encKey.replaceAll(",", "");
					encAndUrlList.add(encKey);
					encAndUrlList.add(fileUrl);
					return encAndUrlList;
				}

			}
			return encAndUrlList;
		} catch (Exception excpt) {
			System.out
					.println("Exception while fetching document fileurl");
			excpt.printStackTrace();
			return null;
		}

	}

	/**
	 * Fills the same triple layout as the SAX method but from a full DOM tree. getAttribute
	 * returns an empty string, not null, for a missing attribute, and a later ActionName or ID
	 * param overwrites an earlier one.
	 */
	public List<String[]> processActionXMLByDOM(InputStream xml) {

		final List<String[]> actionList = new ArrayList<String[]>();
		// Get an instance of the Document Builder Factory
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();

		try {
			// Reject DOCTYPE declarations to prevent external entity resolution
			documentBuilderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
			// Get an instance of the DocumentBuilder
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();

			Document document = documentBuilder.parse(xml);
			document.getDocumentElement().normalize();

			Node actionNode, actionParameterNode;
			Element actionElement, actionParameterElement, paramElement;
			Node paramNode;
			// Unlike the SAX handler's case-insensitive checks, this matches the exact,
			// case-sensitive name anywhere in the document.
			NodeList actionsNodeList = document.getElementsByTagName("Action"), paramList;
			String[] actionDetails = null;

			for (int i = 0; i < actionsNodeList.getLength(); i++) {

				actionDetails = new String[3];
				// Get one Actions element at a time
				actionNode = actionsNodeList.item(i);
				actionElement = (Element) actionNode;

				// Get the Attributes of the Action element
				actionDetails[0] = actionElement.getAttribute("type");

				// Only the first actionParameters under each Action is searched, including params
				// at any depth inside it.
				actionParameterNode = actionElement.getElementsByTagName(
						"actionParameters").item(0);
				actionParameterElement = (Element) actionParameterNode;

				// Get the value of all sub-elements
				paramList = actionParameterElement
						.getElementsByTagName("param");
				for (int j = 0; j < paramList.getLength(); j++) {

					paramNode = paramList.item(j);
					paramElement = (Element) paramNode;

					// Parse the param element to get and fill the Action Name
					// and Id value
					if (paramElement.getAttribute("name").equalsIgnoreCase(
							"ActionName")) {
						actionDetails[1] = paramElement.getAttribute("value");
					}
					if (paramElement.getAttribute("name").equalsIgnoreCase("ID")) {
						actionDetails[2] = paramElement.getAttribute("value");
					}

				}

				// A triple is added for every Action even if no matching param was found, so those
				// slots stay null.
				actionList.add(actionDetails);
				
			}

			return actionList;
		}

		catch (ParserConfigurationException pce) {
			System.out.println("Unable to get document builder");
			pce.printStackTrace();
			return null;
		} catch (SAXException saxe) {
			System.out.println("Unable to parse file using SAX");
			saxe.printStackTrace();
			return null;
		} catch (IOException ioe) {
			System.out.println("Unable to parse file");
			ioe.printStackTrace();
			return null;
		}
	}
}
