/*
 * Checks that PayloadProtoBufProcessor.processPayloadFile turns an XML string plus billing, CSN,
 * message-type and module values into a zlib-compressed protobuf Payload file, and that it reports
 * failure through its return code. The first test inflates and parses the written file and
 * compares each field; the second points at a folder that does not exist.
 */
package com.zalrenex.psr.test.protobuf.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zalrenex.maas.core.message.models.DataTransferPacket;
import com.zalrenex.maas.core.message.models.PayLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PayloadProtoBufProcessorTest {

    @TempDir
    File dir;

    @Test
    void writesCompressedPayloadAndRemovesTempFile() throws Exception {
        String out = new File(dir, "payload.bin").getPath();
        String xml = "<a>é</a>";
        assertEquals(0, PayloadProtoBufProcessor.processPayloadFile(out, "B1", "C1", "T", "M", xml));
        // A working file named after the output path with orig appended must be gone once the call
        // returns.
        assertFalse(new File(out + "orig").exists());
        PayLoad.Payload payload;
        try (InputStream in = new InflaterInputStream(new FileInputStream(out))) {
            payload = PayLoad.Payload.parseFrom(in);
        }
        assertEquals("B1", payload.getBillingID());
        assertEquals("C1", payload.getCSN());
        assertEquals(530, payload.getTimeZone());
        assertEquals(1, payload.getDataPacketCount());
        DataTransferPacket.DataPacket packet = payload.getDataPacket(0);
        assertArrayEquals(xml.getBytes(), packet.getData().toByteArray());
        // The size is counted in bytes of the default charset, not in characters: under UTF-8 the
        // eight characters of <a>é</a> take nine bytes.
        assertEquals(xml.getBytes().length, packet.getDataSize());
        assertEquals("T", packet.getMessageType());
        assertEquals("M", packet.getModule());
        assertEquals(530, packet.getTimeZone());
    }

    @Test
    void missingFolderReturnsOne() {
        String out = new File(dir, "no/such/payload.bin").getPath();
        // A missing parent folder gives 1 rather than an exception.
        assertEquals(1, PayloadProtoBufProcessor.processPayloadFile(out, "B", "C", "T", "M", "<a/>"));
    }
}
