/*
 * Checks that Checker.Check reports a release newer than 1.0 when the service data names 1.1, and
 * reports none once the data names 1.0 again.
 */
package net.fenvira.Updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fenvira.start.Fenvira;

import org.junit.jupiter.api.Test;

class CheckerTest {

	@Test
	void newerReleaseIsOfferedTheSameIsNot() throws Exception {
		Fenvira.service();
		Fenvira.editData(data -> data.getJSONObject("release").put("version", "1.1"));
		try {
			assertTrue(Checker.Check());
			assertEquals(1.0f, Float.parseFloat(Checker.getCurrentverion()));
			assertEquals(1.1f, Float.parseFloat(Checker.getAvailVerion()));
		} finally {
			// Restored in finally so later tests and the last check see version 1.0.
			Fenvira.editData(data -> data.getJSONObject("release").put("version", "1.0"));
		}
		assertFalse(Checker.Check());
	}
}
