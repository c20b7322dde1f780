/*
 * Checks that 1536 bytes show as 1.5KB and 1572864 (1.5 × 1048576) as 1.5M.
 */
package com.pelmedex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileSizeCaculatorTest {
	@Test
	public void showsKilobytesBelowOneMegabyteAndMegabytesFromIt() {
		assertEquals("1.5KB", FileSizeCaculator.getFileSize(1536));
		assertEquals("1.5M", FileSizeCaculator.getFileSize(1572864));
	}
}
