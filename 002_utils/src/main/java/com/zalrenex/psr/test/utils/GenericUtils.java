package com.zalrenex.psr.test.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

public class GenericUtils {

	/**
	 * Reads one template from a fixed path and discards the result.
	 */
	public static void main(String[] args) throws IOException {

		GenericUtils.readTemplateFile("G:/Project/Example Automation/BaseDataCreation/android/config/templates/MDSecurity.xml");
		

	}
	
	/**
	 * This method compresses the file and returns the compressed file
	 * @param pathFileName
	 * @return
	 */
	public static File compressFile(File thisFile, String pathFileName){

		DeflaterOutputStream deflaterOut = null;
		FileInputStream fis = null;
		File compressedFile = null;
		
		try{

			compressedFile = new File(pathFileName);
			compressedFile.createNewFile();
			// Writes zlib-format deflate data. FileOutputStream truncates any existing file, so
			// the result of createNewFile does not matter.
			deflaterOut = new DeflaterOutputStream(new FileOutputStream(compressedFile));
			fis = new FileInputStream(thisFile);
			// The whole input is read into memory in one buffer sized by available().
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			deflaterOut.write(bytes);
			fis.close();
			deflaterOut.close();
			return compressedFile;
		}catch(Exception e){
			System.out.println("Unable to compress the file");
			e.printStackTrace();
			// Close both streams and remove the partial output.
			try{ if(fis != null) fis.close(); if(deflaterOut != null) deflaterOut.close(); }catch(IOException ignored){}
			if(compressedFile != null) compressedFile.delete();
			return null;
		}
	}
	
	
	/**
	 * This method does the string replacement for the given RegEx in the
	 * specified String
	 * @param replacementString
	 * @return
	 */
	public static String processRegExReplacement(String masterString, String patternString, String replacementString){
		
		// patternString is a regular expression. In replacementString, $ and backslash are
		// special, so $1 inserts group 1.
		Pattern pattern = Pattern.compile(patternString);
			// get a matcher object
		Matcher matcher = pattern.matcher(masterString);
		return matcher.replaceAll(replacementString);
	}
	
	/**
	 * This method reads the XML in the specified template, and returns the
	 * XML as String to be modified as per need 
	 * @throws IOException 
	 */
	public static String readTemplateFile(String templatePath) throws IOException {
		// The buffer is sized from the file length, and the bytes are decoded with the platform
		// default charset.
		byte[] buffer = new byte[(int) new File(templatePath).length()];
        BufferedInputStream f = null;
        try {
            f = new BufferedInputStream(new FileInputStream(templatePath));
            f.read(buffer);
        } finally {
            if (f != null) try { f.close(); } catch (IOException ignored) { 
            	ignored.printStackTrace();
            }
        }
        return new String(buffer);
    }
	
	/**
	 * 
	 * @param filePath
	 */
	public static long getFileSizeBytes(String filePath) {
 
		return new File(filePath).length();
	}
	
	public static  boolean deleteFile(File thisFile){
		return thisFile.delete();
	}
	
	/**
	 * Load property file and returns key/value pair as properties
	 * 
	 * @param propFile
	 * @return
	 * @throws IOException
	 */
	public static Properties loadProperties(String propFile)
			throws IOException{
		Properties properties = new Properties();
		InputStream is = null;

		try {
			is = new FileInputStream (propFile);
			properties.load(is);
		} catch (IOException ioe){
			throw ioe;
		} 
		finally {
			try{
				if(is!= null)
					is.close();
			} catch(IOException e){
				e.printStackTrace();
			}
		}
		return properties;
	}
	
	/**
	 * returns a string list from csv string list
	 * @param csvList
	 * @return
	 */
	public static List<String> buildListFromCSVString(String csvList) 
	{
		// Parse comma separated string
		String[] arrLabel = csvList.split(",");

		// split neither trims nor keeps trailing empties, so "a, b,,c,," gives [a, " b", "", c],
		// and an empty string gives [""].
		ArrayList<String> listLabel = new ArrayList<String>();
		// Get labels in a list
		for (int i = 0; i < arrLabel.length; i++)
		{
			listLabel.add(arrLabel[i]);
		}
		return listLabel;
	}  
}
