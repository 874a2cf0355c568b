/*
 * Reads manifest responses for tests and builds the reply XML. AES decryption of a server response
 * runs either through the cipher in 64 KiB pieces or in one call, and GZIP decompression turns the
 * decrypted bytes into plain content. SAX parsing pulls from the XML either key/URL pairs, action
 * request IDs or document package IDs, and string builders turn such ID lists into acknowledgement
 * and document usage XML. No method keeps state between calls, and each SAX handler's fields live
 * only for one parse. Checked failures in decrypting, unzipping and parsing are printed to
 * standard output and reported as a null result rather than thrown.
 */
package com.zalrenex.psr.test.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Has no fields, so one instance can serve any number of calls, and the only static member is the
 * helper that configures parser factories.
 */
public class ManifestUtils {
    /**
     * Method parses and decrypts the server response in stream format and returns a decrypted byte
     * array
     * 
     * @param encKeyBytes
     * @param ipBytes
     * @return Decrypted Content
     */
    public byte[] decryptManifestResourceResponse(byte[] encKeyBytes, byte[] ipBytes) {
        // Both buffers are reused: first sized for a full chunk, then replaced with ones sized for
        // the final chunk.
        byte[] inputArray = null;
        byte[] outputArray = null;
        try {

            // The key bytes are used as they are; a length of 16, 24 or 32 bytes selects AES-128,
            // -192 or -256. Any other length makes init throw InvalidKeyException, which is caught
            // below. A null or empty key makes SecretKeySpec throw IllegalArgumentException, which
            // is not caught here.
            SecretKeySpec skeySpec = new SecretKeySpec(encKeyBytes, "AES");
            // With padding, the cipher checks and strips the padding only in doFinal, which is why
            // every chunk but the last goes through update and the last goes through doFinal.
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, skeySpec);
            InputStream in = new ByteArrayInputStream(ipBytes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Splits the input into full 64 KiB chunks plus a remainder: for 150000 bytes,
            // numOfChunks is 2 and finalChunkSize is 150000 % 65536 = 18928.
            int fsize = ipBytes.length;
            int chunkSize = 65536;
            int finalChunkSize = fsize % chunkSize;
            int numOfChunks = fsize / chunkSize;
            int outputBufferSize = 0;
            int bufferSize = 0;

            // When the length is an exact multiple of 64 KiB, the remainder is 0, so the last full
            // chunk is moved to doFinal to keep the padding step: for 131072 bytes this gives one
            // update chunk and a final chunk of 65536.
            if (finalChunkSize == 0) {
                numOfChunks--;
                finalChunkSize = chunkSize;
            }

            // Process the message in chunks except final chunk

            inputArray = new byte[chunkSize];
            // getOutputSize gives the most bytes one update of a full chunk can produce, so a
            // single output buffer fits every loop pass.
            outputBufferSize = c.getOutputSize(chunkSize);
            outputArray = new byte[outputBufferSize];

            for (int i = 0; i < numOfChunks; i++) {
                if (chunkSize != 0) {
                    // Reads from the in-memory copy of ipBytes; each full chunk still has enough
                    // bytes left, because the final chunk is counted apart from the loop.
                    int inputSize = in.read(inputArray, 0, chunkSize);
                    try {
                        // update returns how many bytes it wrote, which can be fewer than it was
                        // given, because the cipher may hold back trailing bytes until doFinal.
                        bufferSize = c.update(inputArray, 0, inputSize, outputArray, 0);
                    } catch (ShortBufferException sbe) {
                    }
                    // Only the first bufferSize bytes are new; the rest of outputArray may hold
                    // data from an earlier pass.
                    out.write(outputArray, 0, bufferSize);
                }
            }

            // Process the final chunk of the message through doFinal
            if (finalChunkSize != 0) {
                // The buffer is exactly the remainder's size, so doFinal sees only the bytes that
                // are left.
                inputArray = new byte[finalChunkSize];

                // Reading the final chunk
                in.read(inputArray, 0, finalChunkSize);
                // Sized for the final chunk plus any bytes the cipher held back from the updates.
                outputBufferSize = c.getOutputSize(finalChunkSize);
                outputArray = new byte[outputBufferSize];
                try {
                    // A wrong key or corrupt data usually surfaces here as BadPaddingException.
                    // Input whose length is not a multiple of the 16-byte block surfaces as
                    // IllegalBlockSizeException. Both are caught below and give null.
                    bufferSize = c.doFinal(inputArray, 0, finalChunkSize, outputArray, 0);
                    out.write(outputArray, 0, bufferSize);
                } catch (ShortBufferException sbe) {
                    System.out.println("Short buffer exception");
                    sbe.printStackTrace();
                }
            }

            // Return the whole decrypted content
            outputArray = out.toByteArray();
            // Closing byte array streams has no effect on their contents, so the array already
            // taken from out stays valid.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }

            } catch (Exception e) {
                System.out.println("Error while closing file");
                e.printStackTrace();
            }
            return outputArray;
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Error in response decryption 1");
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            System.out.println("Error in response decryption 2");
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            System.out.println("Error in response decryption 3");
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            System.out.println("Error in response decryption 4");
            e.printStackTrace();
        } catch (BadPaddingException e) {
            System.out.println("Error in response decryption 5");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("Error in response decryption 6");
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions, so callers must treat null as a failed
        // decryption.
        return null;
    }

    /**
     * Method performs the decryption operation. Used for decrypting small byte arrays.
     * 
     * @param encKeyBytes
     * @param ipBytes
     * @return Decrypted Byte array
     */
    public byte[] decryptManifestResourceResponseShortVersion(byte[] encKeyBytes, byte[] ipBytes) {
        byte[] decryptedBytes = null;

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(encKeyBytes, "AES");
            // "AES" alone leaves mode and padding to the provider's default transformation. The
            // whole input is decrypted in one doFinal, so input and output are both held in memory
            // at once.
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, skeySpec);
            decryptedBytes = c.doFinal(ipBytes);

        } catch (Exception e) {
            System.out.println("Error while decrypting the byte array");
            e.printStackTrace();
        }

        // Still null if any exception was caught, including a bad key, bad padding or a wrong
        // block length.
        return decryptedBytes;
    }

    /**
     * Method to uncompress the decrypted resource file. Method accepts GZip compressed files.
     * 
     * @param input
     * @return Uncompressed content
     */
    public byte[] unzipManifestResourceFile(byte[] input) {
        // Stays null when anything in the try block fails, which is how callers learn the input
        // was not valid GZIP.
        byte[] opBytes = null;
        try {
            InputStream in = new ByteArrayInputStream(input);
            // The GZIPInputStream constructor reads and checks the GZIP header at once, so input
            // that is not GZIP fails here with an IOException and never reaches the loop.
            GZIPInputStream zips = new GZIPInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            // Copies 1 KiB at a time until read returns -1 at the end of the compressed data.
            while ((len = zips.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            opBytes = out.toByteArray();

            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (zips != null)
                zips.close();

        } catch (Exception e) {
            System.out.println("Unable to uncompress the content");
            e.printStackTrace();
        }
        return opBytes;

    }

    /**
     * Turns off external entity and external DTD resolution on the given factory.
     * 
     * @param saxParserFactory
     */
    private static void disableExternalEntities(SAXParserFactory saxParserFactory)
            throws ParserConfigurationException, SAXException {
        // With these features off, the parser does not expand external general or parameter
        // entities or load an external DTD. A parser that does not recognise one of them throws a
        // SAXException, which each caller turns into a null result.
        saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    /**
     * Method to parse the manifest synch response xml and return the list of AR Files along with the
     * key
     * 
     * @param xml
     * @return List of string which contains resource URLs and decryption key
     */

    public List<String[]> processManifestSynchResponseXML(InputStream xml) {
        // Declared final so the anonymous handler can add to it during parsing.
        final List<String[]> resourceList = new ArrayList<String[]>();
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try {
            disableExternalEntities(saxParserFactory);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            DefaultHandler defaulthandler = new DefaultHandler() {
                String[] arDetails = null;

                @Override
                public void startElement(String uri, String localName, String qName,
                        Attributes attributes) throws SAXException {
                    // The qualified name is compared ignoring case, so ARFile and arfile both
                    // match, but a name with a namespace prefix does not.
                    if (qName.equalsIgnoreCase("ARFile")) {
                        // Each ARFile gets a fresh two-element array: index 0 holds the Key
                        // attribute and index 1 the Url attribute, and either is null when that
                        // attribute is missing. For example, ARFile Key="k1" Url="u1" adds {"k1",
                        // "u1"}.
                        arDetails = new String[2];
                        arDetails[0] = attributes.getValue("Key");
                        arDetails[1] = attributes.getValue("Url");
                        // Added at the start tag, in document order. Duplicates are kept and
                        // anything nested inside the element is ignored.
                        resourceList.add(arDetails);
                    }
                }
            };

            saxParser.parse(xml, defaulthandler);
            return resourceList;
        } catch (ParserConfigurationException pce) {
            System.out.println("Unable to configure SAX parser");
            pce.printStackTrace();
            return null;
        } catch (SAXException saxe) {
            System.out.println("SAX parser error");
            saxe.printStackTrace();
            return null;
        } catch (IOException ioe) {
            System.out.println("IO Error while parsing XML InputStream");
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Returns, in document order, the ID attribute of each ActionReq element whose Name attribute
     * equals actionName, ignoring case. Returns null on a configuration, parse or IO failure.
     */
    public List<String> processManifestResourceXML(InputStream xml, final String actionName) {
        final List<String> actionReqIdList = new ArrayList<String>();
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try {
            disableExternalEntities(saxParserFactory);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            DefaultHandler defaulthandler = new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                        Attributes attributes) throws SAXException {
                    if (qName.equalsIgnoreCase("ActionReq")) {
                        if (attributes.getValue("Name").equalsIgnoreCase(actionName)) {
                            // getValue returns null when the ID attribute is missing, so the list
                            // can hold null entries.
                            actionReqIdList.add(attributes.getValue("ID"));
                        }
                    }
                }
            };

            saxParser.parse(xml, defaulthandler);
            return actionReqIdList;
        } catch (ParserConfigurationException pce) {
            System.out.println("Unable to configure SAX parser");
            pce.printStackTrace();
            return null;
        } catch (SAXException saxe) {
            System.out.println("SAX parser error");
            saxe.printStackTrace();
            return null;
        } catch (IOException ioe) {
            System.out.println("IO Error while parsing XML InputStream");
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Method to build the Manifest Acknowledgement XML.
     * 
     * @param lineItemTemplate
     * @param resultItemIdList
     * @return the manifest ack XML
     */
    public String getAppDistManifestAck(String lineItemTemplate, List<String> resultItemIdList) {
        StringBuffer lineItemList = new StringBuffer();
        // The backslashes make $, { and } literal, so the pattern matches the exact text
        // ${RESULTITEMID}.
        String patternString = "\\$\\{RESULTITEMID\\}";
        // Passes each ID and this pattern to GenericUtils.processRegExReplacement and appends what
        // it returns, one piece per ID in list order. An empty list gives a Results element with
        // no items.
        for (int i = 0; i < resultItemIdList.size(); i++) {
            String resultItemId = resultItemIdList.get(i);
            lineItemList.append(GenericUtils.processRegExReplacement(lineItemTemplate, patternString, resultItemId));
        }

        // Has a space after the literal T and another before the RFC 822 zone, which is always
        // +0000 because the zone is set to UTC below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T' HH:mm:ss Z");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strCurrentDateTime = sdf.format(new Date());

        StringBuffer payLoadBuffer = new StringBuffer();
        payLoadBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // Spaces around the equals signs are allowed in XML attributes, so the element is still
        // well formed.
        payLoadBuffer.append("<Results Version = \"1\" Date = \"" + strCurrentDateTime
                + "\" Type = \"ScriptResultsMessage\">" + "\n");
        payLoadBuffer.append(lineItemList);
        payLoadBuffer.append("</Results>");
        return new String(payLoadBuffer);
    }

    /**
     * Method to parse document distribution manifest included in the resource file by using SAX
     * parser and will populate the available distributionIDs in the list
     * 
     * @param xml
     * @return list of package IDs
     */
    public List<String> processDocumentManifestXMLBySAX(InputStream xml) {
        // Declared final so the anonymous handler can add to it.
        final List<String> pkgIdList = new ArrayList<String>();
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try {
            disableExternalEntities(saxParserFactory);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            DefaultHandler defaulthandler = new DefaultHandler() {
                // The three flags track a nesting path: an ActionReq named
                // DocumentDistributionActionRequest, then actionparameters, then a param whose
                // name attribute is ID. Text is collected only while the whole path is open.
                boolean elementActionReq = false;
                boolean elementActionParameters = false;
                boolean elementParamPackageId = false;
                String packageId = null;

                @Override
                public void startElement(String uri, String localName, String qName,
                        Attributes attributes) throws SAXException {
                    if (qName.equalsIgnoreCase("ActionReq")) {
                        // Here the attribute is read as "Name", while the param check below reads
                        // lowercase "name"; getValue matches attribute names exactly.
                        if (attributes.getValue("Name").equalsIgnoreCase(
                                "DocumentDistributionActionRequest")) {
                            elementActionReq = true;
                        }
                    }
                    // The checks run in sequence on the same start tag, but each later check also
                    // needs its own element name to match, so one tag moves the path at most one
                    // step.
                    if (elementActionReq) {
                        if (qName.equalsIgnoreCase("actionparameters")) {
                            elementActionParameters = true;
                        }
                    }
                    if (elementActionParameters) {
                        if (qName.equalsIgnoreCase("param")
                                && attributes.getValue("name").equalsIgnoreCase("ID")) {
                            elementParamPackageId = true;
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {
                    // For example, ActionReq Name="DocumentDistributionActionRequest",
                    // ActionParameters, then param name="ID" with text P1, adds "P1" when the
                    // param closes.
                    if (qName.equalsIgnoreCase("actionparameters")) {
                        elementActionParameters = false;
                    }
                    if (qName.equalsIgnoreCase("ActionReq")) {
                        elementActionReq = false;
                    }
                    if (qName.equalsIgnoreCase("param")) {
                        // A matching param with no text leaves packageId null and adds nothing.
                        // Whitespace inside the element is kept as part of the ID.
                        if (packageId != null) {
                            pkgIdList.add(packageId);
                            packageId = null;
                        }
                        // Cleared for any param end, so text in later params with other names is
                        // not collected.
                        elementParamPackageId = false;
                    }
                }

                // The parser may deliver text in several chunks; they are joined into one ID.
                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    if (elementParamPackageId) {
                        packageId = (packageId == null ? "" : packageId) + new String(ch, start, length);
                    }
                }
            };

            saxParser.parse(xml, defaulthandler);
            return pkgIdList;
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
     * Method to prepare the document usage XML file using the distributionIDs
     * 
     * @param pkgIdList
     * @return the document usage XML
     */
    public String getDocumentUsageXML(List<String> pkgIdList) {
        // Unlike the acknowledgement format, this pattern has no space after T and no zone, but it
        // is still rendered in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strDate = sdf.format(new Date());

        StringBuffer documentUsageXML = new StringBuffer();
        documentUsageXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        documentUsageXML.append("<DocumentUsage type=\"Device Documents\">");
        // One pkg element per ID in list order. Every package shares the single timestamp taken
        // above and the same fixed status values.
        for (int i = 0; i < pkgIdList.size(); i++) {
            documentUsageXML.append("<pkg>");
            documentUsageXML.append("<pkgId>");
            documentUsageXML.append(pkgIdList.get(i));
            documentUsageXML.append("</pkgId>");
            documentUsageXML.append("<dwldTime>");
            documentUsageXML.append(strDate);
            documentUsageXML.append("</dwldTime>");
            documentUsageXML.append("<docDownloadStatus>");
            documentUsageXML.append("23");
            documentUsageXML.append("</docDownloadStatus>");
            documentUsageXML.append("<docViewedStatus>");
            documentUsageXML.append("3");
            documentUsageXML.append("</docViewedStatus>");
            documentUsageXML.append("</pkg>");
        }
        documentUsageXML.append("</DocumentUsage>");
        return new String(documentUsageXML);
    }

}
