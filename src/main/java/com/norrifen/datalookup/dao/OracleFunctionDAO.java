/*
 * Reads code and name pairs from the function table through the connection given at construction.
 * It returns them as a list, as maps in either direction, or as one entry found by code or by
 * name. Every method opens its own statement, closes it in finally, and leaves the connection
 * open. Rethrowing the caught Exception still fits the throws SQLException clauses because the try
 * blocks throw no other checked exception.
 */
package com.norrifen.datalookup.dao;

import com.norrifen.datalookup.to.FunctionTO;
import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OracleFunctionDAO implements FunctionDAO {
	private Connection dbConnection = null;

	public OracleFunctionDAO(Connection dbConnection) {
		this.dbConnection = dbConnection;
	}

	/**
	 * Uses the shared logger from the logging interface rather than one created for this class.
	 */
	private static final Logger log = NorrifenLoggerInterface.log;

	@Override
	public List<FunctionTO> selectAllFunctions() throws SQLException {

		// Stays null unless a row is read, so callers get null rather than an empty list when the
		// table is empty.
		List<FunctionTO> allItems = null;
		Statement stmt = null;
		FunctionTO functionTO = null;
		String name = "";
		try {
			stmt = dbConnection.createStatement();
			ResultSet rs = stmt
					.executeQuery("select CODE,NAME from SR_FUNCTION_TBL");

			while (rs.next()) {
				if (allItems == null)
					allItems = new ArrayList<FunctionTO>();
				functionTO = new FunctionTO();
				int id = rs.getInt("CODE");
				functionTO.setCode(id);
				name = rs.getString("NAME");
				if (name == null)
					name = "";
				functionTO.setName(name);
				allItems.add(functionTO);

			}
			// The result set is not closed in finally on failure. Closing its statement there
			// closes it as well, and a second close of an already closed statement does nothing.
			rs.close();
			stmt.close();

		} catch (Exception ex) {
			log.error("DB Error ", ex);
			// On any failure the error is logged and the calling thread is held for 30 seconds
			// before the failure reaches it.
			try {
				Thread.sleep(30000L);
			} catch (Exception e) {
				log.warn("Thread sleep interrupted", e);
			}
			throw ex;
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					log.error("Can't close the statment", e);
				}
		}

		return allItems;
	}

	@Override
	public Map<String, Integer> selectFunctionsMap() throws SQLException {
		Statement stmt = null;
		// Returned only when the read succeeds.
		Map<String, Integer> items = new HashMap<String, Integer>();

		try {
			stmt = dbConnection.createStatement();
			ResultSet rs = stmt
					.executeQuery("select CODE,NAME from SR_FUNCTION_TBL");
			String name = null;
			while (rs.next()) {
				int id = rs.getInt("CODE");
				name = rs.getString("NAME");
				if (name == null)
					name = "";
				// Keyed by name, so rows sharing a name leave only the code of the one read last.
				// A null NAME is stored under the empty-string key.
				items.put(name, new Integer(id));
			}
			rs.close();
			stmt.close();

		} catch (Exception ex) {
			log.error("DB Error ", ex);
			try {
				Thread.sleep(30000L);
			} catch (Exception e) {
				log.warn("Thread sleep interrupted", e);
			}
			throw ex;
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					log.error("Can't close the statment", e);
				}
		}
		// An empty map rather than null when the table has no rows, unlike selectAllFunctions.
		return items;
	}

	public Map<Integer, String> selectFunctionNameMap() throws SQLException {
		Statement stmt = null;
		Map<Integer, String> items = new HashMap<Integer, String>();

		try {
			stmt = dbConnection.createStatement();
			ResultSet rs = stmt
					.executeQuery("select CODE,NAME from SR_FUNCTION_TBL");
			String name = null;
			while (rs.next()) {
				int id = rs.getInt("CODE");
				name = rs.getString("NAME");
				if (name == null)
					name = "";
				// The reverse mapping of selectFunctionsMap, where a repeated CODE keeps the name
				// of the last row read.
				items.put(new Integer(id), name);
			}
			rs.close();
			stmt.close();
		} catch (Exception ex) {
			log.error("DB Error ", ex);
			try {
				Thread.sleep(30000L);
			} catch (Exception e) {
				log.warn("Thread sleep interrupted", e);
			}
			throw ex;
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					log.error("Can't close the statment", e);
				}
		}
		return items;
	}

	@Override
	public FunctionTO selectFunction(int functionCode) throws SQLException {
		Statement stmt = null;
		FunctionTO functionTo = null;
		try {
			stmt = dbConnection.createStatement();
			// functionCode is an int, so only its digits are appended; 7 gives "...where CODE=7".
			ResultSet rs = stmt
					.executeQuery("select CODE,NAME from SR_FUNCTION_TBL where CODE="
							+ functionCode);
			// With several matching rows the last one read is returned, and with no match the
			// result stays null.
			while (rs.next()) {
				functionTo = new FunctionTO();
				int id = rs.getInt("CODE");
				functionTo.setCode(id);
				// Unlike the list and map readers, a null NAME is passed through here rather than
				// replaced by "".
				functionTo.setName(rs.getString("NAME"));
			}
			rs.close();
			stmt.close();
		} catch (Exception ex) {
			log.error("DB Error ", ex);
			try {
				Thread.sleep(30000L);
			} catch (Exception e) {
				log.warn("Thread sleep interrupted", e);
			}
			throw ex;
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					log.error("Can't close the statment", e);
				}
		}
		return functionTo;
	}

	public FunctionTO selectFunction(String functionName) throws SQLException {
		PreparedStatement stmt = null;
		FunctionTO functionTO = null;
		try {
			stmt = dbConnection
					.prepareStatement("select CODE,NAME from SR_FUNCTION_TBL where NAME=?");
			// The name is bound as a parameter exactly as given, with no trimming.
			stmt.setString(1, functionName);
			ResultSet rs = stmt.executeQuery();
			// Follows the same rules as the lookup by code: the last match wins and null is
			// returned when nothing matches.
			while (rs.next()) {
				functionTO = new FunctionTO();
				int id = rs.getInt("CODE");
				functionTO.setCode(id);
				functionTO.setName(rs.getString("NAME"));
			}
			rs.close();
			stmt.close();
		} catch (Exception ex) {
			log.error("DB Error ", ex);
			try {
				Thread.sleep(30000L);
			} catch (Exception e) {
				log.warn("Thread sleep interrupted", e);
			}
			throw ex;
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					log.error("Can't close the statment", e);
				}
		}
		return functionTO;
	}
}
