/*
 * Holds one method, which only prints a fixed status message.
 */
package com.zalrenex.psr.test.utils;

public class AndroidUtils {
	
	public void test(){
		System.out.println("This is under clean-up");
	}

}
