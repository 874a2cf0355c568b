/*
 * Tests ManifestUtils along the path a manifest resource takes: AES decryption of downloaded
 * bytes, gunzipping, parsing sync responses and manifests into keys, URLs and IDs, then building
 * acknowledgement and document-usage XML from those IDs. Failed decryption or unzipping shows up
 * as a null return, which is checked next to each good case.
 */
package com.zalrenex.psr.test.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class ManifestUtilsTest {

    private final ManifestUtils manifestUtils = new ManifestUtils();

    private static InputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes());
    }

    @Test
    void decryptsAcrossChunksAndRejectsBadKey() throws Exception {
        byte[] key = new byte[16];
        // Three full 65536-byte blocks plus 100 bytes, so decryption in pieces has to cross block
        // edges and end on a short tail.
        byte[] plain = new byte[3 * 65536 + 100];
        new Random(1).nextBytes(key);
        new Random(2).nextBytes(plain);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] encrypted = cipher.doFinal(plain);
        assertArrayEquals(plain, manifestUtils.decryptManifestResourceResponse(key, encrypted));
        assertArrayEquals(plain, manifestUtils.decryptManifestResourceResponseShortVersion(key, encrypted));
        // A 5-byte key is not a valid AES length and a wrong 16-byte key breaks the padding check;
        // each gives null.
        assertNull(manifestUtils.decryptManifestResourceResponse(new byte[5], encrypted));
        assertNull(manifestUtils.decryptManifestResourceResponse(new byte[16], encrypted));
        assertNull(manifestUtils.decryptManifestResourceResponseShortVersion(new byte[5], encrypted));
    }

    @Test
    void gunzipsAndRejectsOtherInput() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write("resource".getBytes());
        }
        assertArrayEquals("resource".getBytes(), manifestUtils.unzipManifestResourceFile(zipped.toByteArray()));
        // Bytes without a gzip header give null.
        assertNull(manifestUtils.unzipManifestResourceFile("resource".getBytes()));
    }

    @Test
    void readsKeyAndUrlOfEachArFile() {
        List<String[]> files = manifestUtils.processManifestSynchResponseXML(
                stream("<R><ARFile Key=\"k1\" Url=\"http://u/1\"/><Other/><ARFile Key=\"k2\" Url=\"http://u/2\"/></R>"));
        assertEquals(2, files.size());
        assertArrayEquals(new String[] { "k1", "http://u/1" }, files.get(0));
        assertArrayEquals(new String[] { "k2", "http://u/2" }, files.get(1));
    }

    @Test
    void readsIdsOfNamedActionRequests() {
        // Only ActionReq elements whose Name equals the second argument contribute their ID, in
        // document order.
        assertEquals(Arrays.asList("1", "3"), manifestUtils.processManifestResourceXML(stream("<M><ActionReq Name=\"App\" ID=\"1\"/>"
                + "<ActionReq Name=\"Doc\" ID=\"2\"/><ActionReq Name=\"App\" ID=\"3\"/></M>"), "App"));
    }

    @Test
    void ackHoldsOneLineItemPerId() {
        // The template's ${RESULTITEMID} is filled once per ID and the copies are joined after the
        // header; the Date attribute depends on the clock, so only the start and end are compared.
        String ack = manifestUtils.getAppDistManifestAck("<Result ID=\"${RESULTITEMID}\"/>", Arrays.asList("x", "y"));
        assertTrue(ack.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Results Version = \"1\" Date = \""), ack);
        assertTrue(ack.endsWith("Type = \"ScriptResultsMessage\">\n<Result ID=\"x\"/><Result ID=\"y\"/></Results>"), ack);
    }

    @Test
    void documentIdsComeOnlyFromDocumentDistributionRequests() {
        // The app request's ID param is ignored because only DocumentDistributionActionRequest
        // entries are read.
        List<String> ids = manifestUtils.processDocumentManifestXMLBySAX(stream("<Manifest>"
                + "<ActionReq Name=\"DocumentDistributionActionRequest\" ID=\"1\"><actionParameters><param name=\"ID\">pkg-1</param></actionParameters></ActionReq>"
                + "<ActionReq Name=\"AppDistributionActionRequest\" ID=\"2\"><actionParameters><param name=\"ID\">app-9</param></actionParameters></ActionReq>"
                + "</Manifest>"));
        assertEquals(Arrays.asList("pkg-1"), ids);
        String usage = manifestUtils.getDocumentUsageXML(ids);
        // Splitting with limit -1 keeps a trailing empty piece, so the piece count minus one is
        // exactly the number of <pkg> tags.
        assertEquals(1, usage.split("<pkg>", -1).length - 1);
        assertTrue(usage.contains("<pkg><pkgId>pkg-1</pkgId><dwldTime>"), usage);
        // dwldTime varies with the clock, while the two status values are fixed in the output.
        assertTrue(usage.endsWith("<docDownloadStatus>23</docDownloadStatus><docViewedStatus>3</docViewedStatus></pkg></DocumentUsage>"), usage);
    }
}
