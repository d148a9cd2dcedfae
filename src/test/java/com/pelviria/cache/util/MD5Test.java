/*
 * Checks MD5's hex digests, its 16-character form and the output of its main method.
 */
package com.pelviria.cache.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MD5Test {
	private static final String AAAAA = "594f803b380a41396ed63dca39503542";

	@Test
	public void computesKnownDigests() {
		MD5 md5 = new MD5();
		assertEquals(AAAAA, md5.compute("aaaaa"));
		assertEquals(AAAAA, md5.compute("aaaaa"));
		// The 16-character form equals the 16 characters of the full digest starting at index 8.
		assertEquals("380a41396ed63dca", new MD5("aaaaa").getSixteenBitsString());
		// U+4E2D and "-" share their low byte.
		assertNotEquals(md5.compute("-"), md5.compute("\u4e2d"));
	}

	@Test
	public void mainPrintsDigestsOfAaaaa() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			MD5.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Splitting on \R accepts any line separator that the platform prints.
		String[] lines = printed.toString().split("\\R");
		assertEquals(401, lines.length);
		assertEquals(AAAAA, lines[0]);
		assertEquals(AAAAA, lines[399]);
		// Index 200 is expected to be a line of dashes, between the digest lines at 0 and 399.
		assertTrue(lines[200].startsWith("-----"));
	}
}
