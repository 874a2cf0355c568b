/*
 * Checks TokenFunctions, the generator of timestamps, user and device identities, random strings
 * and group lists. Random results are checked by pattern and bound over repeated calls, since
 * exact values cannot be predicted.
 */
package com.zalrenex.psr.test.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TokenFunctionsTest {

    @Test
    void timeStampUsesTwentyFourHourClock() {
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now 15 o'clock, so a 12-hour clock would give 03
        int hourNow = (int) (System.currentTimeMillis() / 3600000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (15 - hourNow + 24) % 24)));
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The stamp is compared with readings taken just before and after, so a second ticking
            // over during the call still matches one of them.
            String before = format.format(new Date());
            String stamp = TokenFunctions.generateTimeStampString();
            String after = format.format(new Date());
            assertTrue(stamp.equals(before) || stamp.equals(after), stamp + " not between " + before + " and " + after);
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void identitiesAreBuiltFromTheirParts() {
        assertEquals("jdoe@users.example", TokenFunctions.generateUserEmail("jdoe"));
        assertEquals("a@b\\AirSync-Android-42",
                new String(Base64.getDecoder().decode(TokenFunctions.generateDeviceIDB64String("a@b", "Android", "42"))));
        String uuid = TokenFunctions.generateUUID();
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertTrue(TokenFunctions.generatePseudoMACAddress().matches("([a-y0-8]{2}:){5}[a-y0-8]{2}"));
        assertTrue(TokenFunctions.generateFormattedUTC("yyyy-MM-dd'T'HH:mm").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d"));
    }

    @Test
    void randomValuesStayWithinTheirBounds() {
        for (int i = 0; i < 200; i++) {
            // getRandSeed(3, 5) may return both 3 and 5, and two hundred rounds give each bound a
            // good chance to be hit.
            int seed = TokenFunctions.getRandSeed(3, 5);
            assertTrue(seed >= 3 && seed <= 5, "seed " + seed);
            assertTrue(TokenFunctions.generateRandomString(2, 4).matches("[a-z]{2,4}"));
            assertTrue(TokenFunctions.generateRandomNumericalString(1, 3).matches("[0-9]{1,3}"));
            // generateAliasString(2, 3, usr) starts with the bare prefix, followed by one or two
            // prefixed names of two or three letters.
            assertTrue(TokenFunctions.generateAliasString(2, 3, "usr").matches("usr(,usr[a-z]{2,3}){1,2}"));
        }
    }

    @Test
    void groupStringNamesConsecutiveGroupsWrappingAtCeiling() {
        String[] groups = TokenFunctions.generateGroupString(4, 2).split(",");
        assertEquals(4, groups.length);
        for (int i = 0; i < groups.length; i++) {
            // Each entry is a 20-character hex prefix from the name-based UUID of the group name,
            // an underscore, then the name from index 21.
            String name = groups[i].substring(21);
            assertTrue(groups[i].startsWith(UUID.nameUUIDFromBytes(name.getBytes()).toString().replace("-", "").substring(0, 20) + "_"));
            assertTrue(name.matches("Grp[01]"), name);
            if (i > 0) {
                // Neighbouring names differ, so with a ceiling of 2 the names alternate between
                // Grp0 and Grp1.
                assertNotEquals(groups[i - 1].substring(21), name);
            }
        }
    }
}
