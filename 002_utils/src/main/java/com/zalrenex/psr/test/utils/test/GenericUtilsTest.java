/*
 * Fills three ${...} placeholders in an XML fragment one at a time, feeding each result into the
 * next replacement and printing the string before and after.
 */
package com.zalrenex.psr.test.utils.test;

import com.zalrenex.psr.test.utils.GenericUtils;

public class GenericUtilsTest {

	public static void main(String[] args) {
		
		String masterString="<phoneNumber>${PHONENUMBER}</phoneNumber><bluetoothMacAddress>${BTMACADDRESS}</bluetoothMacAddress><wifiMacAddress>${WIFIMACADDRESS}</wifiMacAddress>";
		System.out.println("Original: "+masterString);
		// The dollar sign and braces are escaped so that, read as a regular expression, the
		// pattern matches the literal ${PHONENUMBER} text.
		String patternString="\\$\\{PHONENUMBER\\}";
		String replacementString="120-120-120";
		String updatedString=GenericUtils.processRegExReplacement(masterString, patternString, replacementString);
		// Reassigning makes the replacements cumulative, so without it the next call would start
		// again from the original string.
		masterString=updatedString;
		patternString="\\$\\{BTMACADDRESS\\}";
		replacementString="00:00:5E:00:53:01";
		updatedString=GenericUtils.processRegExReplacement(masterString, patternString, replacementString);
		masterString=updatedString;
		patternString="\\$\\{WIFIMACADDRESS\\}";
		replacementString="00:00:5E:00:53:02";
		updatedString=GenericUtils.processRegExReplacement(masterString, patternString, replacementString);
		masterString=updatedString;
		System.out.println("Final: "+masterString);
	}
}
