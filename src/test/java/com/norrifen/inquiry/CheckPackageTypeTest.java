/*
 * Checks the CheckPackageType singleton before and after it loads package rows from the shared
 * test database, looking packages up by id and by name.
 */
package com.norrifen.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrifen.TestDatabase;
import com.norrifen.exception.common.PackageCasheNotInitializedException;

import java.sql.Connection;

import org.junit.Test;

public class CheckPackageTypeTest {

	@Test
	public void packageTypesByIdAndName() throws Exception {
		IPackageType packages = CheckPackageType.instance();
		try {
			// Runs before initialize, since until then a query throws.
			packages.isDataSIMPackageId("P100");
			fail("the package cache is not loaded yet");
		} catch (PackageCasheNotInitializedException e) {
			// expected
		}

		Connection connection = TestDatabase.connect();
		CheckPackageType.instance().initialize(connection);
		connection.close();

		// packages still refers to the singleton, so it sees the cache that was just loaded.
		assertTrue(packages.isDataSIMPackageId("P100"));
		assertFalse(packages.isVoiceSIMPackageId("P100"));
		assertTrue(packages.isVoiceSIMPackageName("Voice Plan"));
		assertFalse(packages.isDataSIMPackageName("Voice Plan"));
		// An empty name matches no package.
		assertFalse(packages.isDataSIMPackageName(""));
		// ids are trimmed as they load
		assertEquals(IPackageType.VOICESIM_TYPE, packages.getSIMPackageTypeById("P200"));
		assertEquals(IPackageType.DATASIM_TYPE, packages.getSIMPackageTypeByName("Data Bundle"));
		// Names and ids with no row give UNKNOWN_TYPE instead of throwing.
		assertEquals(IPackageType.UNKNOWN_TYPE, packages.getSIMPackageTypeByName("Gold"));
		assertEquals(IPackageType.UNKNOWN_TYPE, packages.getSIMPackageTypeById("P999"));
	}
}
