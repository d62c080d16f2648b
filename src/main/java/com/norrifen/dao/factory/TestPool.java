/*
 * Runs ConnectionPoolHelper by hand against one pool named "eg": it sets the pool up, borrows
 * several connections to move the active and idle counts, runs one query on the first connection,
 * logs the pool statistics before and after releasing that connection, and shuts the pool down.
 */
package com.norrifen.dao.factory;

import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class TestPool {
	/**
	 * Defines logger for this class.
	 */
	private static final Logger log = NorrifenLoggerInterface.log;

	public static final String DB_URL = "jdbc:apache:commons:dbcp:";

	public static void main(String[] args) {
		String poolName = "eg";
		log.debug("Loading underlying JDBC driver.");

		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch (ClassNotFoundException e1) {
			log.debug(e1);
		}

		log.debug("Done.");
		log.debug("Setting up driver.");
		try {
			// maxActive 10 with WHEN_EXHAUSTED_BLOCK: an eleventh concurrent borrow waits up to
			// 2000 ms, then getConnection returns null.
			// The settings db.url, db.user and db.password point it at a database.
			ConnectionPoolHelper.setupConnectionPool(poolName,
					System.getProperty("db.url", "jdbc:oracle:thin:@10.2.3.211:1521:testing"),
					System.getProperty("db.user", "credit"),
					System.getProperty("db.password", "<password>"), 10, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, 2000,
					10);
		} catch (Exception e) {
			log.debug(e);
		}
		log.debug("Done.");

		java.sql.Connection conn = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rset = null;

		try {
			log.debug("Creating connection.");
			// Nine borrows in all, with c1 returned midway: seven are out when c1 closes, leaving
			// 6 active and 1 idle; the next borrow takes the idle one and the last opens a new
			// connection, so if every borrow succeeds the stats show 8 active and 0 idle, within
			// maxActive 10.
			conn = ConnectionPoolHelper.getConnection(poolName);

			Connection c1 = ConnectionPoolHelper.getConnection(poolName);
			ConnectionPoolHelper.getConnection(poolName);
			ConnectionPoolHelper.getConnection(poolName);
			ConnectionPoolHelper.getConnection(poolName);
			ConnectionPoolHelper.getConnection(poolName);
			ConnectionPoolHelper.getConnection(poolName);
			c1.close();
			ConnectionPoolHelper.getConnection(poolName);
			ConnectionPoolHelper.getConnection(poolName);
			try {
				ConnectionPoolHelper.printConnectionPoolStats(poolName);
			} catch (Exception e1) {
				log.debug(e1);
			}

			log.debug("Creating statement.");

			stmt = conn.createStatement();
			log.debug("Executing statement.");
			rset = stmt.executeQuery("SELECT COUNT(*) FROM DUAL");

			log.debug("Results:");
			int numcols = rset.getMetaData().getColumnCount();
			while (rset.next()) {
				for (int i = 1; i <= numcols; i++) {
					log.debug("\t" + rset.getString(i));
				}
			}
		} catch (SQLException e) {
			log.debug(e);
		} finally {
			// Each close has its own try, so a null result set or statement, left when the query
			// never ran, does not stop the later closes.
			try {
				rset.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		try {
			// Only conn has been returned since the first stats, so this shows 7 active and 1
			// idle; the other seven connections borrowed without being closed stay out until
			// shutdown.
			ConnectionPoolHelper.printConnectionPoolStats(poolName);
		} catch (Exception e) {
			log.debug(e);
		}
		try {
			ConnectionPoolHelper.shutdownConnectionPool(poolName);
		} catch (Exception e) {
			log.debug(e);
		}
	}
}
