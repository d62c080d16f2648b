/*
 * Exercises ConnectionPoolHelper on the shared in-memory database. It covers each
 * setupConnectionPool overload, the plain and checked getters, pool statistics, shutdown and
 * re-setup. Each pool has its own name, so the tests do not touch each other's pools.
 */
package com.norrifen.dao.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrifen.LogCapture;
import com.norrifen.TestDatabase;
import com.norrifen.exception.dao.DAOException;
import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionPoolHelperTest {

	private static final byte BLOCK = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;

	@BeforeClass
	public static void database() throws Exception {
		// Loads the schema and test rows once, then hands the borrowed connection straight back.
		TestDatabase.connect().close();
	}

	private static void assertWorks(Connection connection) throws Exception {
		// The three channel rows come from test-data.sql; the close at the end returns the
		// connection to its pool.
		ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM SR_CHANNEL_TBL");
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(1));
		connection.close();
	}

	@Test
	public void eachSetupFormGivesWorkingConnections() throws Exception {
		ConnectionPoolHelper.setupConnectionPool("first", TestDatabase.URL, "sa", "", 4, BLOCK, 500, 4);
		ConnectionPoolHelper.setupConnectionPool("second", TestDatabase.URL, "sa", "", 4, BLOCK, 500, 4, 1, true,
				false, 60000, 2, 180000, false);
		ConnectionPoolHelper.setupConnectionPool("third", TestDatabase.URL, "sa", "", 4, BLOCK, 500, 4, true, false,
				60000, 2, 180000, false);
		assertWorks(ConnectionPoolHelper.getConnection("first"));
		assertWorks(ConnectionPoolHelper.getConnection("second", new java.util.Properties()));
		// The checked getter throws DAOException where getConnection returns null, as
		// statsShutdownAndReSetup shows.
		Connection third = ConnectionPoolHelper.getConnectionWithException("third");
		// the third form hands out connections with autocommit off
		assertFalse(third.getAutoCommit());
		assertWorks(third);
	}

	@Test
	public void statsShutdownAndReSetup() throws Exception {
		ConnectionPoolHelper.setupConnectionPool("stats", TestDatabase.URL, "sa", "", 4, BLOCK, 500, 4);
		// Kept open so the stats show one active connection; the second connection is closed at
		// once and counts as idle.
		Connection borrowed = ConnectionPoolHelper.getConnection("stats");
		ConnectionPoolHelper.getConnection("stats").close();
		// Captures the general log only while the stats print.
		LogCapture log = new LogCapture(NorrifenLoggerInterface.log);
		try {
			ConnectionPoolHelper.printConnectionPoolStats("stats");
		} finally {
			log.close();
		}
		assertTrue(log.messages.contains("NumActive: 1"));
		assertTrue(log.messages.contains("NumIdle: 1"));
		borrowed.close();

		ConnectionPoolHelper.shutdownConnectionPool("stats");
		// After shutdown the plain getter returns null, while the checked one throws with the
		// underlying cause attached.
		assertNull(ConnectionPoolHelper.getConnection("stats"));
		try {
			ConnectionPoolHelper.getConnectionWithException("stats");
			fail("a closed pool gives no connection");
		} catch (DAOException e) {
			assertNotNull(e.getCause());
		}

		// The same name can be set up again after shutdown.
		ConnectionPoolHelper.reSetupConnectionPool("stats", TestDatabase.URL, "sa", "", 4, BLOCK, 500, 4);
		assertWorks(ConnectionPoolHelper.getConnection("stats"));
	}
}
