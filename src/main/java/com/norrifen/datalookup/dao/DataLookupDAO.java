/*
 * Declares the load of all lookup items, implemented by OracleDataLookupDAO.
 */
package com.norrifen.datalookup.dao;

import java.sql.SQLException;
import java.util.List;

public interface DataLookupDAO {

    public List selectAllLookupItems() throws SQLException, Exception;

}
