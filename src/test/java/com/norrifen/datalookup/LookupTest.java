/*
 * Loads the lookup tables from the shared test database into DataLookupInitializer once. It then
 * checks the selectors, the type-item-value-function tree, the error messages, and the mapping and
 * validation built on them. Unknown names or values give null or false instead of throwing. One
 * test loads an empty database and must reload the full data afterwards, because the loaded data
 * is shared by every test in the class.
 */
package com.norrifen.datalookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrifen.TestDatabase;
import com.norrifen.datalookup.to.DataItemTO;
import com.norrifen.datalookup.to.DataTypeTO;
import com.norrifen.datalookup.to.ItemChannelValueTO;
import com.norrifen.datalookup.to.ItemFuncValueTO;
import com.norrifen.datamapping.DataMapper;
import com.norrifen.datavalidator.DataValidator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lookup data as DataLookupInitializer loads it, and the mapping and validation that read it.
 */
public class LookupTest {

	@BeforeClass
	public static void load() throws Exception {
		Connection connection = TestDatabase.connect();
		DataLookupInitializer.initializeDataLookup(connection);
		// Only these three codes are loaded; any other code reads back as null.
		DataLookupInitializer.loadErrorMessages(connection, Arrays.asList(1001, 2002, 4004));
		// The connection can close here, since the tests below read only what was already loaded.
		connection.close();
	}

	@Test
	public void lookupDataLoads() {
		assertEquals(3, ChannelSelector.selectAllChannels().size());
		assertEquals("IVR", ChannelSelector.selectChannel(2).getName());
		// Name lookups ignore case: "sms" finds channel 3, and "Activate" finds function 10 below.
		assertEquals(3, ChannelSelector.selectChannel("sms").getCode());
		assertNull(ChannelSelector.selectChannel("FAX"));
		assertEquals(2, FunctionSelector.selectAllFunctions().size());
		assertEquals("DEACTIVATE", FunctionSelector.selectFunction(20).getName());
		assertEquals(10, FunctionSelector.selectFunction("Activate").getCode());
		assertEquals(Integer.valueOf(1), DataLookupInitializer.getKeyedChannelList().get("WEB"));
		assertEquals(Integer.valueOf(20), DataLookupInitializer.getKeyedFunctionList().get("DEACTIVATE"));
		assertEquals("ACTIVATE", DataLookupInitializer.getKeyedFunctionNameList().get(10));
		// getLanguage works both ways: "a" gives the Arabic code, the English code gives the
		// English name, and the unknown "X" gives null.
		assertEquals(Integer.valueOf(GeneralSelector.LANGUAGE_ARABIC_CODE), GeneralSelector.getLanguage("a"));
		assertEquals(GeneralSelector.LANGUAGE_ENGLISH_NAME, GeneralSelector.getLanguage(GeneralSelector.LANGUAGE_ENGLISH_CODE));
		assertNull(GeneralSelector.getLanguage("X"));

		// type, then item, then channel value, then function
		DataTypeTO language = DataLookupInitializer.instance().getLookupData().get(0);
		assertEquals("LANGUAGE", language.getName());
		assertEquals(2, language.getLookupItems().size());
		DataItemTO arabic = (DataItemTO) language.getLookupItems().get(0);
		assertEquals(2, arabic.getItemValues().size());
		ItemChannelValueTO web = (ItemChannelValueTO) arabic.getItemValues().get(0);
		assertEquals("AR", web.getValue());
		assertEquals(10, ((ItemFuncValueTO) web.getAssociatedFunctions().get(0)).getFuncId());
		// A channel value with no linked functions holds null, not an empty list.
		assertNull(((ItemChannelValueTO) arabic.getItemValues().get(1)).getAssociatedFunctions());
	}

	@Test
	public void emptyTablesFindNothingAndAFailedLoadThrows() throws Exception {
		// No DB_CLOSE_DELAY, so this database lives only while a connection to it is open.
		Connection empty = DriverManager.getConnection("jdbc:h2:mem:empty;MODE=Oracle;NON_KEYWORDS=VALUE", "sa", "");
		try {
			empty.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
			// Empty tables load without error and leave every lookup below finding nothing.
			DataLookupInitializer.initializeDataLookup(empty);
			assertNull(ChannelSelector.selectChannel(1));
			assertNull(ChannelSelector.selectChannel("WEB"));
			assertNull(FunctionSelector.selectFunction("ACTIVATE"));
			assertNull(DataMapper.getMappedValue("LANGUAGE", "WEB", "AR", "IVR"));

			// Kept to prove that the failed load below leaves the loaded data in place.
			List<DataTypeTO> loaded = DataLookupInitializer.instance().getLookupData();
			empty.close();
			// the interrupt cuts short the 30 s pause that follows the failure
			Thread.currentThread().interrupt();
			try {
				DataLookupInitializer.initializeDataLookup(empty);
				fail("the connection is closed");
			} catch (SQLException e) {
				// expected
			}
			// The same list object, so the failing call replaced nothing.
			assertSame(loaded, DataLookupInitializer.instance().getLookupData());
		} finally {
			// Clears the interrupt flag if it is still set, so later tests are not cut short.
			Thread.interrupted();
			empty.close();
			// Reloads the full test data, which the empty load had replaced for every test.
			load();
		}
	}

	@Test
	public void errorMessagesOfTheCodesAskedFor() {
		assertEquals("MQ error", DataLookupInitializer.getErrorMessage(1001));
		assertEquals("Unknown subscriber", DataLookupInitializer.getErrorMessage(2002));
		// 3003 was never asked for; 4004 was asked for and still gives null.
		assertNull(DataLookupInitializer.getErrorMessage(3003));
		assertNull(DataLookupInitializer.getErrorMessage(4004));
	}

	@Test
	public void valueMapsFromOneChannelToAnother() {
		// Type, channel and value names ignore case: AR on WEB maps to "1" on IVR.
		assertEquals("1", DataMapper.getMappedValue("language", "web", "ar", "IVR"));
		// The same mapping by channel codes: "2" on channel 2 gives "EN" on channel 1.
		assertEquals("EN", DataMapper.getMappedValue("LANGUAGE", 2, "2", 1));
		assertNull(DataMapper.getMappedValue("LANGUAGE", "FAX", "AR", "IVR"));
		assertNull(DataMapper.getMappedValue("LANGUAGE", 1, "FR", 2));
		// the item has no value on that channel
		assertNull(DataMapper.getMappedValue("LANGUAGE", 1, "AR", 3));
	}

	@Test
	public void valuesValidateForChannelAndFunction() {
		// Lower-case "ar" passes for WEB. "AR" fails for IVR, where that item's value is "1", and
		// for the unknown FAX.
		assertTrue(DataValidator.verifyItem("LANGUAGE", "ar", "WEB"));
		assertFalse(DataValidator.verifyItem("LANGUAGE", "AR", "IVR"));
		assertFalse(DataValidator.verifyItem("LANGUAGE", "AR", "FAX"));
		assertTrue(DataValidator.verifyItem("LANGUAGE", "1", 2));
		assertFalse(DataValidator.verifyItem("GENDER", "1", 2));
		// With a function given, the value must also be linked to it: ACTIVATE is linked, while
		// DEACTIVATE and the unknown SUSPEND are not.
		assertTrue(DataValidator.verifyItem("LANGUAGE", "AR", "WEB", "ACTIVATE"));
		assertFalse(DataValidator.verifyItem("LANGUAGE", "AR", "WEB", "DEACTIVATE"));
		assertFalse(DataValidator.verifyItem("LANGUAGE", "AR", "WEB", "SUSPEND"));
		assertTrue(DataValidator.verifyItem("LANGUAGE", "en", 1, 20));
		// a value with no functions
		assertFalse(DataValidator.verifyItem("LANGUAGE", "1", 2, 10));
	}
}
