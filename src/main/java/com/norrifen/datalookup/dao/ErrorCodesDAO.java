/*
 * Declares a read that returns error messages keyed by code string.
 */
package com.norrifen.datalookup.dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface ErrorCodesDAO {

    public Map<String, String> selectErrorsMap(List<?> errors) throws SQLException;

}
