package com.zalrenex.psr.test.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

public class TokenFunctions {

    /**
     * Method returns the time stamp for the current date and time
     * 
     * @return Time stamp
     */
    public static String generateTimeStampString() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd").format(date)
                + "T"
                + new SimpleDateFormat("HH:mm:ss").format(date);
    }

    /**
     * Generates the user email id based on the userId
     * 
     * @param userId
     * @return Correctly formatted email id
     */
    public static String generateUserEmail(String userId) {
        return userId + "@users.example";
    }

    /**
     * Generates the device ID in Base64 encoded format. Associated with the email id
     * 
     * @param emailId
     * @param deviceType
     * @param deviceId
     * @return Base64 encoded String representation of AirSync device Id
     */
    public static String generateDeviceIDB64String(String emailId, String deviceType, String deviceId) {
        return Base64.encodeBase64String((emailId + "\\AirSync-" + deviceType + "-" + deviceId)
                .getBytes());
    }

    /**
     * Method to generate the UUID and return the generated UUID
     * 
     * @return UUID
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Method to generate a random string between specified length parameters
     * 
     * @param low
     * @param high
     * @return a pseudo-random string between specified length parameters
     */
    public static String generateRandomString(int low, int high) {

        int n = getRandSeed(low, high);
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) getRandSeed('a', 'z');
        return new String(b);
    }

    public static String generateRandomNumericalString(int low, int high) {

        int n = getRandSeed(low, high);
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) getRandSeed('0', '9');
        return new String(b);
    }

    /**
     * Method expects the number of groups and highceiling and generates a pseudo random string of
     * group UUIDs
     * 
     * @param minNumofGroups
     * @param highCeiling
     * @return Pseudo random hexadecimal string of group UUIDs
     */
    public static String generateGroupString(int minNumofGroups, int highCeiling) {
        // Generate group seed randomly
        int m = getRandSeed(0, highCeiling);
        StringBuffer groupString = new StringBuffer();
        for (int i = 0; i < minNumofGroups; i++) {
            if (m == highCeiling)
                m = 0;
            String groupName = "Grp" + m;
            groupString
                    .append(UUID.nameUUIDFromBytes(groupName.getBytes()).toString().replace("-", "").substring(0, 20)
                            + "_" + groupName + ",");
            m++;
        }
        groupString.setLength(groupString.length() - 1);
        return new String(groupString);
    }

    public static String generateAliasString(int minNumofAliases, int maxNumOfAliases, String aliasUserNameSeed) {

        StringBuffer aliasString = new StringBuffer();

        aliasString.append(aliasUserNameSeed + ",");
        int n = getRandSeed(minNumofAliases - 1, maxNumOfAliases - 1);

        for (int i = 0; i < n; i++) {
            aliasString.append(aliasUserNameSeed + generateRandomString(2, 3) + ",");
        }

        aliasString.setLength(aliasString.length() - 1);
        return new String(aliasString);
    }

    public static String generatePseudoMACAddress() {
        StringBuffer macAddr = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < 6; i++) {

            byte[] b = new byte[1];
            for (int k = 0; k < 2; k++) {
                if (random.nextInt(2) == 0) {
                    // generate pseudo random character from 'a-y'
                    b[0] = (byte) (random.nextInt('z' - 'a') + 'a');
                } else {
                    // generate pseudo random number from '0-8'
                    b[0] = (byte) (random.nextInt('9' - '0') + '0');
                }
                macAddr.append(new String(b));
            }
            macAddr.append(':');
        }

        macAddr.deleteCharAt(macAddr.length() - 1);
        return macAddr.toString();
    }

    public static int getRandSeed(int low, int high) {

        Random random = new Random();
        int i = random.nextInt(high - low + 1);
        if (i < 0)
            i = -i;
        return low + i;
    }

    public static String generateFormattedUTC(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

}
