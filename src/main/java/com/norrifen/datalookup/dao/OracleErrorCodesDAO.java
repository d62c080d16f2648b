/*
 * Looks up names for a list of return codes in one query and returns them keyed by each code's
 * decimal text. The SQL gets one placeholder per list element, the elements are bound in the same
 * order, and the result set and statement are closed afterwards while the constructor's connection
 * stays open.
 */
package com.norrifen.datalookup.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OracleErrorCodesDAO implements ErrorCodesDAO {

	private static final Logger log = Logger.getLogger(OracleErrorCodesDAO.class);
	private Connection connection = null;

	public OracleErrorCodesDAO(Connection connection) {
		this.connection = connection;
	}

	@Override
	public Map<String, String> selectErrorsMap(List<?> errors)
			throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<String, String> items = new HashMap<String, String>();
		boolean firstTime = true;
		try {

			StringBuffer sql = new StringBuffer(
					"SELECT name, code FROM sr_return_code_tbl WHERE code IN(");

			// One comma-separated placeholder per element, so three errors give IN(?,?,?).
			for (final Iterator<?> errorsIterator = errors.iterator(); errorsIterator
					.hasNext();) {
				if (firstTime) {
					firstTime = false;
				} else {
					sql.append(",");
				}
				errorsIterator.next();
				sql.append("?");
			}

			stmt = connection.prepareStatement(sql.append(")").toString());
			int index = 0;
			for (final Iterator<?> errorsIterator = errors.iterator(); errorsIterator
					.hasNext();) {
				// Each element is bound with setObject, so its own Java type decides how it is
				// sent.
				stmt.setObject(++index, errorsIterator.next());
			}
			rs = stmt.executeQuery();

			while (rs.next()) {
				int i = 0;

				String name = rs.getString(++i);

				if (name == null)
					name = "";

				// Code 42 becomes key "42", and a repeated code keeps the name read last.
				items.put(String.valueOf(rs.getInt(++i)), name);
			}

			return items;
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
					log.error("Can't close the resultset", e);
				}
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					log.error("Can't close the statment", e);
				}
		}
	}

}
