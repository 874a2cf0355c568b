/*
 * Serializes a protobuf envelope holding one data packet to a file and compresses it.
 * processPayloadFile asks getPayLoadBuilder for the outer envelope, which gets its inner packet
 * from getDataPacketBuilder. The serialized bytes go to a temporary file that GenericUtils
 * compresses into the target file and then deletes. Each builder prints a message and returns null
 * on any exception.
 */
package com.zalrenex.psr.test.protobuf.utils;

import com.zalrenex.maas.core.message.models.DataTransferPacket;
import com.zalrenex.maas.core.message.models.PayLoad;
import com.zalrenex.psr.test.utils.GenericUtils;
import com.google.protobuf.ByteString;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class PayloadProtoBufProcessor {

    /*
     * This method is used to generate the payload typed file based on input
     * details. outer envelop and inner datapacket details
     */
    public static synchronized int processPayloadFile(String opFileName,
            String billingId, String cSN, String messageType, String module,
            String xmlContent) {
        try {
            // The time zone is fixed at 530 for both the envelope and the packet. A null builder
            // makes build throw, which the catch turns into a return of 1.
            PayLoad.Payload.Builder pBuilder = getPayLoadBuilder(billingId, cSN, 530, messageType, module, xmlContent);
            PayLoad.Payload payload = pBuilder.build();
            // The temporary file is the target name with "orig" appended, so "out.bin" is staged
            // as "out.binorig".
            File f = new File(opFileName  + "orig");
            f.createNewFile();

            FileOutputStream fos = new FileOutputStream(f);

            fos.write(payload.toByteArray());
            // The stream is closed before compression reads the temporary file.
            fos.close();
            GenericUtils.compressFile(f, opFileName);
            GenericUtils.deleteFile(f);

        } catch (Exception e) {
            System.out.println("Unable to create protobuf envelop file");
            return 1;
        }
        return 0;
    }

    private static PayLoad.Payload.Builder getPayLoadBuilder(String billingId,
            String cSN, int timeZone, String messageType, String module,
            String xmlContent) {
        PayLoad.Payload.Builder payload = null;
        try {

            payload = PayLoad.Payload.newBuilder();
            payload.setBillingID(billingId);
            payload.setCSN(cSN);
            // Upload time is taken as epoch milliseconds before the packet's own timestamp, so the
            // two can differ slightly.
            payload.setUploadTime((new Date()).getTime());
            payload.setTimeZone(timeZone);
            DataTransferPacket.DataPacket.Builder datapacket = getDataPacketBuilder(timeZone,
                    messageType, module, xmlContent);
            payload.addDataPacket(datapacket);

        } catch (Exception e) {
            System.out.println("Unable to process payload xml");
            return null;
        }
        return payload;
    }

    private static DataTransferPacket.DataPacket.Builder getDataPacketBuilder(int timeZone,
            String messageType, String module, String dataXMLstring) {
        DataTransferPacket.DataPacket.Builder datapacket = null;
        try {
            // Bytes use the platform default charset, and a null string throws here, so this
            // method returns null.
            byte[] dataXMLBytes = dataXMLstring.getBytes();
            ByteString dataXMLByteString = ByteString.copyFrom(dataXMLBytes);
            datapacket = DataTransferPacket.DataPacket.newBuilder();
            datapacket.setData(dataXMLByteString);
            // The size counts encoded bytes, not characters, so "é" in UTF-8 counts as 2.
            datapacket.setDataSize(dataXMLBytes.length);
            datapacket.setMessageType(messageType);
            datapacket.setModule(module);
            datapacket.setTimeZone(timeZone);
            datapacket.setTimeStamp((new Date()).getTime());

        } catch (Exception e) {
            System.out.println("Unable to process data packet xml");
            return null;
        }
        return datapacket;
    }

}
