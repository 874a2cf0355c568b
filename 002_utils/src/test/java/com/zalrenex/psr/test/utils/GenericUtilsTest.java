/*
 * Covers GenericUtils file helpers, regex replacement, properties loading and CSV splitting,
 * keeping files in a JUnit temporary folder. The compression check inflates the output with
 * InflaterInputStream, so compressFile must write the zlib format rather than gzip or zip.
 */
package com.zalrenex.psr.test.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericUtilsTest {

	@TempDir
	File dir;

	@Test
	void compressesWithZlibAndHandlesFiles() throws Exception {
		File plain = new File(dir, "plain.xml");
		Files.write(plain.toPath(), "<a>text</a>".getBytes());
		assertEquals("<a>text</a>", GenericUtils.readTemplateFile(plain.getPath()));
		// <a>text</a> is eleven bytes, so the size is the raw byte count of the file.
		assertEquals(11, GenericUtils.getFileSizeBytes(plain.getPath()));
		File zipped = GenericUtils.compressFile(plain, new File(dir, "zipped").getPath());
		try (InputStream in = new InflaterInputStream(new FileInputStream(zipped))) {
			assertArrayEquals("<a>text</a>".getBytes(), in.readAllBytes());
		}
		assertTrue(GenericUtils.deleteFile(plain));
		assertFalse(plain.exists());
	}

	@Test
	void replacesEveryMatchOfThePattern() {
		// The pattern is a regular expression, so $, { and } are escaped; both occurrences of ${N}
		// are replaced.
		assertEquals("<n>1</n><n>1</n>", GenericUtils.processRegExReplacement("<n>${N}</n><n>${N}</n>", "\\$\\{N\\}", "1"));
	}

	@Test
	void loadsPropertiesAndThrowsForMissingFile() throws Exception {
		File props = new File(dir, "a.properties");
		Files.write(props.toPath(), "host=db1\n".getBytes());
		assertEquals("db1", GenericUtils.loadProperties(props.getPath()).getProperty("host"));
		// A missing file surfaces as IOException rather than as an empty Properties.
		assertThrows(IOException.class, () -> GenericUtils.loadProperties(new File(dir, "none").getPath()));
	}

	@Test
	void splitsCsvWithoutTrimming() {
		// Spaces are kept, an inner empty field stays and trailing empty fields are dropped, the
		// same result String.split(",") gives.
		assertEquals(Arrays.asList("a", " b", "", "c"), GenericUtils.buildListFromCSVString("a, b,,c,,"));
	}

	@Test
	void mainReadsItsFixedTemplate() throws Exception {
		Path template = Paths.get("G:/Project/Example Automation/BaseDataCreation/android/config/templates/MDSecurity.xml");
		Files.createDirectories(template.getParent());
		Files.write(template, "<MDSecurity/>".getBytes());
		// main reads a fixed absolute template path, so the file is created there first; the test
		// passes if main does not throw.
		GenericUtils.main(new String[0]);
	}
}
