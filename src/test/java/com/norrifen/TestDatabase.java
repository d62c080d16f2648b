package com.norrifen;

import com.norrifen.dao.factory.ConnectionPoolHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * An in-memory H2 database in Oracle mode, made from the schema that ships with the main code and
 * the rows of test-data.sql.
 */
public class TestDatabase {

	public static final String URL = "jdbc:h2:mem:backend;MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1";

	private static boolean loaded = false;

	/**
	 * A connection from the pool "lookup", set up as OracleDataLookupDAO.main does.
	 */
	public static synchronized Connection connect() throws Exception {
		if (!loaded) {
			Connection connection = DriverManager.getConnection(URL, "sa", "");
			try {
				Statement statement = connection.createStatement();
				statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
				statement.execute("RUNSCRIPT FROM 'classpath:/test-data.sql'");
			} finally {
				connection.close();
			}
			ConnectionPoolHelper.setupConnectionPool("lookup", URL, "sa", "", 5, (byte) 1, 1000, 5);
			loaded = true;
		}
		return ConnectionPoolHelper.getConnection("lookup");
	}
}
