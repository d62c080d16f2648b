/*
 * Holds the reference data the selectors read: lookup types, channels, functions, their name-keyed
 * maps and error messages, all in static fields. initializeDataLookup must run first. It creates
 * the single instance and then fills the fields through the DAOs on the caller's connection, in
 * this order: lookup data, channels, functions. loadErrorMessages fills the error map separately,
 * and getErrorMessage depends on it having run. The instance getters and the static getters read
 * the same static fields, so a second initialization replaces what later getter calls return.
 */
package com.norrifen.datalookup;

import com.norrifen.datalookup.dao.ErrorCodesDAO;
import com.norrifen.datalookup.dao.OracleChannelDAO;
import com.norrifen.datalookup.dao.OracleDataLookupDAO;
import com.norrifen.datalookup.dao.OracleErrorCodesDAO;
import com.norrifen.datalookup.dao.OracleFunctionDAO;
import com.norrifen.datalookup.to.ChannelTO;
import com.norrifen.datalookup.to.DataTypeTO;
import com.norrifen.datalookup.to.FunctionTO;
import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataLookupInitializer {

    private static final Logger log = NorrifenLoggerInterface.log;
    private static DataLookupInitializer instance;

    private static List<DataTypeTO> lookupData;

    private static List<ChannelTO> channelList;

    private static List<FunctionTO> functionList;

    private static Map<String, Integer> keyedChannelList;

    private static Map<String, Integer> keyedFunctionList;

    private static Map<Integer, String> keyedFunctionNameList;

    private static Map<String, String> errorCodes;

    private DataLookupInitializer() {

    }

    /**
     * Before initializeDataLookup has run, this logs an error and returns null. ChannelSelector
     * and FunctionSelector call a getter on the result directly, so they would throw
     * NullPointerException at that point.
     */
    public static DataLookupInitializer instance() {
        if (instance == null) {
            log.error("Before using the DataLookupInitializer you hav to initialize it "
                    + "[DataLookupInitializer.initializeDataLookup(dbConnection)]");
        }
        return instance;
    }

    public static void initializeDataLookup(Connection dbConnection) throws SQLException {

        // Assigned before any load, so instance() stops logging even if a load below fails and
        // throws.
        instance = new DataLookupInitializer();

        OracleDataLookupDAO lookupDAO = new OracleDataLookupDAO(dbConnection);

        // This load can block for 30 seconds on a database error before throwing it.
        lookupData = lookupDAO.selectAllLookupItems();

        OracleChannelDAO channelDAO = new OracleChannelDAO(dbConnection);

        // Can be null, because OracleChannelDAO.selectAllChannels returns null for an empty table
        // or a failed query; this is why the selectors check for null.
        channelList = channelDAO.selectAllChannels();

        // Keyed by channel name, with a null name stored under the empty string. A later row with
        // the same name overwrites the earlier code.
        keyedChannelList = channelDAO.selectChannelsMap();

        OracleFunctionDAO functionDAO = new OracleFunctionDAO(dbConnection);

        functionList = functionDAO.selectAllFunctions();

        keyedFunctionList = functionDAO.selectFunctionsMap();

        keyedFunctionNameList = functionDAO.selectFunctionNameMap();

    }

    /**
     * Replaces any earlier error map. The errors list is handed to the DAO as it is.
     */
    public static void loadErrorMessages(Connection connection, List<?> errors) throws SQLException {
        ErrorCodesDAO dao = new OracleErrorCodesDAO(connection);
        errorCodes = dao.selectErrorsMap(errors);
    }

    public List<DataTypeTO> getLookupData() {
        return lookupData;
    }

    public List<ChannelTO> getChannels() {

        return channelList;
    }

    public List<FunctionTO> getFunctions() {

        return functionList;
    }

    public static Map<String, Integer> getKeyedChannelList() {
        return keyedChannelList;
    }

    public static Map<String, Integer> getKeyedFunctionList() {
        return keyedFunctionList;
    }

    public static String getErrorMessage(int code) {

        // The int code becomes its decimal string, so 404 is looked up as "404", because the map
        // is keyed by String. An unknown code gives null.
        return errorCodes.get(String.valueOf(code));
    }

    public static Map<Integer, String> getKeyedFunctionNameList() {
        return keyedFunctionNameList;
    }

    /**
     * Replaces the map that initializeDataLookup loaded; the next initialization overwrites it
     * again.
     */
    public static void setKeyedFunctionNameList(Map<Integer, String> keyedFunctionNameList) {
        DataLookupInitializer.keyedFunctionNameList = keyedFunctionNameList;
    }

}
