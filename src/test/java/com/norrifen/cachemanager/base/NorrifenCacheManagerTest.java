/*
 * Checks that bundles named to NorrifenCacheManager.init merge into one key-value cache. It also
 * checks that refreshCache reloads the bundles named so far, even after clearCacheManager has
 * emptied the map.
 */
package com.norrifen.cachemanager.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

public class NorrifenCacheManagerTest {

	@Test
	public void bundlesLoadAndRefresh() {
		// Starts from an empty cache, since other tests in the same JVM may have loaded bundles.
		NorrifenCacheManager.clearCacheManager();
		ArrayList<String> files = new ArrayList<String>();
		files.add("config/configuration");
		NorrifenCacheManager.init(files);
		assertTrue(NorrifenCacheManager.init("test-settings"));

		assertEquals("3", NorrifenCacheManager.getCachedValue("alarm.max.number.1001"));
		assertEquals("from the test bundle", NorrifenCacheManager.getCachedMap().get("test.setting"));
		assertNull(NorrifenCacheManager.getCachedValue("no.such.key"));
		assertNull(NorrifenCacheManager.getCachedValue(null));

		NorrifenCacheManager.clearCacheManager();
		assertTrue(NorrifenCacheManager.getCachedMap().isEmpty());
		// The clear emptied the values but kept the bundle names, so both bundles come back.
		NorrifenCacheManager.refreshCache();
		assertEquals("3", NorrifenCacheManager.getCachedValue("alarm.max.number.1001"));
		assertEquals("from the test bundle", NorrifenCacheManager.getCachedValue("test.setting"));
	}

	@Test
	public void refreshReadsAnEditedBundleAgain() throws Exception {
		// Written beside test-settings.properties, a directory on the class path, so the new
		// bundle is found by its name.
		File folder = new File(getClass().getResource("/test-settings.properties").toURI()).getParentFile();
		File bundle = new File(folder, "edited-settings.properties");
		Files.writeString(bundle.toPath(), "greeting=hello\n");
		NorrifenCacheManager.init("edited-settings");
		Files.writeString(bundle.toPath(), "greeting=changed\n");
		// Refresh reads the edited file again, so the changed value wins over the one read at
		// init.
		NorrifenCacheManager.refreshCache();
		assertEquals("changed", NorrifenCacheManager.getCachedValue("greeting"));
	}

	@Test
	public void emptyBundleGivesFalse() {
		// A bundle with no entries makes init return false.
		assertFalse(NorrifenCacheManager.init("empty-settings"));
	}
}
