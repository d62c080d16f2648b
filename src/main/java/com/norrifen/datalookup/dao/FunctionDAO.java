/*
 * Declares the function reads DataLookupInitializer depends on: the full list, a map, and one
 * function by id.
 */
package com.norrifen.datalookup.dao;

import com.norrifen.datalookup.to.FunctionTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface FunctionDAO {

    public List selectAllFunctions() throws SQLException, Exception;

    public Map selectFunctionsMap() throws SQLException, Exception;

    public FunctionTO selectFunction(int functionId) throws SQLException, Exception;
}
