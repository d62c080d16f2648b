/*
 * Builds the lookup tree from four tables, each read once in full: data types, their items, each
 * item's per-channel values and each value's function links. Items, values and links are grouped
 * in MultiValueMaps keyed by their parent's id, then attached while walking the types, so a row
 * whose parent id matches nothing is left out of the tree. Unlike the channel reads, a failure is
 * logged, the thread sleeps and the exception is rethrown. A main method runs one load on a pooled
 * connection built from system properties.
 */
package com.norrifen.datalookup.dao;

import com.norrifen.dao.factory.ConnectionPoolHelper;
import com.norrifen.datalookup.to.DataItemTO;
import com.norrifen.datalookup.to.DataTypeTO;
import com.norrifen.datalookup.to.ItemChannelValueTO;
import com.norrifen.datalookup.to.ItemFuncValueTO;
import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class OracleDataLookupDAO implements DataLookupDAO {

    private Connection dbConnection = null;

    public OracleDataLookupDAO(Connection dbConnection) {
        log.debug("Initializing Data Lookup from DB");
        this.dbConnection = dbConnection;
    }

    private static final Logger log = NorrifenLoggerInterface.log;

    /**
     * Returns the types in SR_DATA_TYPE_TBL row order. A type with no items, an item with no
     * values or a value with no links gets null rather than an empty list, because
     * MultiValueMap.getCollection returns null for an absent key.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<DataTypeTO> selectAllLookupItems() throws SQLException {

        Statement stmt = null;
        Statement childStmt = null;
        Statement channelMappingStmt = null;
        Statement funcStmt = null;

        List<DataTypeTO> dataTypeList = new ArrayList<DataTypeTO>();

        // The three maps group child rows by the parent id they reference: items by TYPE_ID,
        // values by ITEM_ID and function links by VALUE_ID. Each key can hold many rows.
        MultiValueMap dataItemMultiValueMap = new MultiValueMap();

        MultiValueMap dataValueMultiValueMap = new MultiValueMap();

        MultiValueMap dataValueFuncMultiValueMap = new MultiValueMap();

        try {

            // All four statements are created before any query runs. The finally block closes each
            // one that is non-null, including those already closed.
            stmt = dbConnection.createStatement();
            childStmt = dbConnection.createStatement();
            channelMappingStmt = dbConnection.createStatement();

            funcStmt = dbConnection.createStatement();

            ResultSet rs = stmt.executeQuery("select ID,NAME,DESCRIPTION from SR_DATA_TYPE_TBL");
            while (rs.next()) {

                DataTypeTO dataType = new DataTypeTO();
                int id = rs.getInt("ID");
                dataType.setId(id);
                dataType.setName(rs.getString("NAME"));
                dataType.setDescription(rs.getString("DESCRIPTION"));

                dataTypeList.add(dataType);

            }

            log.info("Loaded SR_DATA_TYPE_TBL table data");

            rs.close();
            stmt.close();

            ResultSet childRs = childStmt.executeQuery("select ID,TYPE_ID,DESCRIPTION from SR_DATA_ITEM_TBL");

            while (childRs.next()) {

                DataItemTO dataItem = new DataItemTO();

                dataItem.setId(childRs.getInt("ID"));
                dataItem.setTypeId(childRs.getInt("TYPE_ID"));
                dataItem.setDescription(childRs.getString("DESCRIPTION"));

                // put appends to the key's collection instead of replacing it, so a type gathers
                // all of its items. Keys are boxed Integers, and the lookups below box int ids the
                // same way, so Integer.equals matches them.
                dataItemMultiValueMap.put(dataItem.getTypeId(), dataItem);

            }

            log.info("Loaded SR_DATA_ITEM_TBL table data");

            childRs.close();
            childStmt.close();

            ResultSet channelRs = channelMappingStmt.executeQuery("Select ID,CHANNEL_ID,ITEM_ID,VALUE from SR_DATA_VALUE_TBL");

            while (channelRs.next()) {

                ItemChannelValueTO dataValue = new ItemChannelValueTO();

                dataValue.setId(channelRs.getInt("ID"));
                dataValue.setChannelId(channelRs.getInt("CHANNEL_ID"));
                dataValue.setItemId(channelRs.getInt("ITEM_ID"));
                dataValue.setValue(channelRs.getString("VALUE"));

                // Grouped by ITEM_ID only. CHANNEL_ID is stored but not used for grouping, so one
                // item holds its values for every channel.
                dataValueMultiValueMap.put(dataValue.getItemId(), dataValue);

            }

            log.info("Loaded SR_DATA_VALUE_TBL table data");

            channelRs.close();
            channelMappingStmt.close();

            ResultSet funcRs = funcStmt.executeQuery("select ID,VALUE_ID,FUNC_ID from SR_DATA_VALUE_FUNC_TBL");

            while (funcRs.next()) {

                ItemFuncValueTO dataValueFunc = new ItemFuncValueTO();

                dataValueFunc.setId(funcRs.getInt("ID"));
                dataValueFunc.setValueId(funcRs.getInt("VALUE_ID"));
                dataValueFunc.setFuncId(funcRs.getInt("FUNC_ID"));

                // VALUE_ID ties a link to the ID of an SR_DATA_VALUE_TBL row, which is the key
                // used when attaching links below.
                dataValueFuncMultiValueMap.put(dataValueFunc.getValueId(), dataValueFunc);

            }

            log.info("Loaded SR_DATA_VALUE_FUNC_TBL table data");

            funcRs.close();
            funcStmt.close();

            // Attaches the children in one pass over the types: items to types, values to items
            // and links to values. Each step is a hash lookup by id, not a scan of the child rows.
            Iterator iterator = dataTypeList.iterator();
            while (iterator.hasNext()) {

                DataTypeTO dataType = (DataTypeTO) iterator.next();

                Collection<DataItemTO> dataItemCollection = (Collection<DataItemTO>) dataItemMultiValueMap.getCollection(dataType
                        .getId());
                if (dataItemCollection != null) {
                    for (DataItemTO dataItem : dataItemCollection) {

                        Collection<ItemChannelValueTO> dataValueTOCollection = (Collection<ItemChannelValueTO>) dataValueMultiValueMap
                                .getCollection(dataItem.getId());

                        if (dataValueTOCollection != null) {
                            for (ItemChannelValueTO dataValue : dataValueTOCollection) {

                                // The cast to List holds because a MultiValueMap built with its
                                // no-argument constructor stores each key's values in an
                                // ArrayList.
                                dataValue.setAssociatedFunctions((List) dataValueFuncMultiValueMap.getCollection(dataValue.getId()));

                            }

                        }

                        // Set even when the collection is null, so an item without values gets a
                        // null list.
                        dataItem.setItemValues((List) dataValueTOCollection);

                    }

                }

                // dataItemCollection is the map's own collection, so its items already carry their
                // values when the collection is attached.
                dataType.setLookupItems((List) dataItemCollection);

            }

        } catch (Exception ex) {

            // The catch is for Exception while the method declares only SQLException. Rethrowing
            // ex still compiles, because ex is effectively final and the try block can throw only
            // SQLException and unchecked exceptions (Java 7 precise rethrow).
            log.error("DB Error ", ex);

            try {
                // Blocks the caller for 30 * 1000 = 30000 ms before the failure reaches it.
                // initializeDataLookup is held up by the same 30 seconds.
                Thread.sleep(30 * 1000);
            } catch (Exception e) {
                // An interrupt cuts the wait short and is only logged; the original failure is
                // still rethrown below.
                log.warn("Thread sleep interrupted", e);
            }
            throw ex;

        } finally {

            // Each close has its own try, so one failing close does not stop the others.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    log.error("Can't close the statment(stmt)", e);
                }
            }
            if (childStmt != null) {
                try {
                    childStmt.close();
                } catch (SQLException e) {
                    log.error("Can't close the statment(childStmt)", e);
                }
            }
            if (channelMappingStmt != null) {
                try {
                    channelMappingStmt.close();
                } catch (SQLException e) {
                    log.error("Can't close the statment(channelMappingStmt)", e);
                }
            }

            if (funcStmt != null) {
                try {
                    funcStmt.close();
                } catch (SQLException e) {
                    log.error("Can't close the statment(funcStmt)", e);
                }
            }

        }

        return dataTypeList;

    }// end select all items

    /**
     * Runs one full load and discards the result; progress is visible only in the log, and a
     * failure only as a printed stack trace.
     */
    public static void main(String[] args) {

        // GenericObjectPool's setting for waiting, rather than failing or growing, when no object
        // is free. It is passed on with the other pool settings below.
        byte WHEN_EXHAUSTED_BLOCK = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;

        long MAX_WAIT = 1000;
        int MAX_IDLE = 10;
        String POOL_NAME = "testpool";
        int MAX_ACTIVE = 2;

        // The settings db.url, db.user and db.password point it at a database.
        String databaseURL = System.getProperty("db.url", "jdbc:oracle:thin:@10.6.68.80:1521:eai2");
        String username = System.getProperty("db.user", "<db_user>");
        String password = System.getProperty("db.password", "<db_password>");

        try {

            ConnectionPoolHelper.setupConnectionPool(POOL_NAME, databaseURL, username, password, MAX_ACTIVE, WHEN_EXHAUSTED_BLOCK,
                    MAX_WAIT, MAX_IDLE);

            // The connection is fetched by the same pool name given to setupConnectionPool, so the
            // two names must match.
            Connection con = ConnectionPoolHelper.getConnection(POOL_NAME);

            OracleDataLookupDAO dao = new OracleDataLookupDAO(con);

            log.debug("Starting...");
            dao.selectAllLookupItems();
            log.debug("Finished");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
