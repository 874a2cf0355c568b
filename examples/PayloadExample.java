/*
 * Takes the output path from args[0], passes fixed billing, CSN, message-type and module values to
 * processPayloadFile and prints its return code, which the tests expect to be 0 on success and 1
 * when the folder is missing.
 */
import com.zalrenex.maas.core.message.models.PayLoad;
import com.zalrenex.psr.test.protobuf.utils.PayloadProtoBufProcessor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Writes a payload file holding one XML document, then reads it back.
 */
public class PayloadExample {

    public static void main(String[] args) throws Exception {
        String file = args[0];
        int result = PayloadProtoBufProcessor.processPayloadFile(file, "billing-1", "csn-1", "DeviceInfo",
                "Inventory", "<device><name>demo</name></device>");
        System.out.println("processPayloadFile returned " + result);
        // The file is zlib-compressed, so it is inflated before the protobuf parse; toStringUtf8
        // turns the first packet's bytes back into text.
        try (InputStream in = new InflaterInputStream(new FileInputStream(file))) {
            PayLoad.Payload payload = PayLoad.Payload.parseFrom(in);
            System.out.println("billingID " + payload.getBillingID() + ", cSN " + payload.getCSN()
                    + ", data " + payload.getDataPacket(0).getData().toStringUtf8());
        }
    }
}
