/*
 * Reads channels, each a code and a name, from SR_CHANNEL_TBL over a connection the caller owns;
 * this class never closes it. Each method opens one statement, maps each row to a ChannelTO or a
 * map entry, and closes the statement in finally. Failures are logged and not thrown, so a caller
 * gets null or a partly filled result instead of an exception. DataLookupInitializer uses the list
 * and the map to fill its cache.
 */
package com.norrifen.datalookup.dao;

import com.norrifen.datalookup.to.ChannelTO;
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

public class OracleChannelDAO implements ChannelDAO {

    private Connection dbConnection = null;

    public OracleChannelDAO(Connection dbConnection) {
        this.dbConnection = dbConnection;
    }

    private static final Logger log = NorrifenLoggerInterface.log;

    /**
     * Returns null, not an empty list, when the table has no rows or the query fails before the
     * first row. Otherwise the list keeps the rows in result order.
     */
    @Override
    public List<ChannelTO> selectAllChannels() {

        Statement stmt = null;
        List<ChannelTO> allItems = null;
        try {

            stmt = dbConnection.createStatement();
            ResultSet rs = stmt.executeQuery("select CODE,NAME from SR_CHANNEL_TBL");
            while (rs.next()) {
                // The list is created on the first row, which is why an empty table gives null.
                if (allItems == null) {
                    allItems = new ArrayList<ChannelTO>();
                }

                ChannelTO channelTO = new ChannelTO();
                int id = rs.getInt("CODE");
                channelTO.setCode(id);
                String name = rs.getString("NAME");
                // A null NAME becomes the empty string, so ChannelSelector can call
                // equalsIgnoreCase on getName without a null check.
                if (name == null) {
                    name = "";
                }
                channelTO.setName(name);
                allItems.add(channelTO);

            }
            rs.close();
            // Closing here and again in finally does no harm, because JDBC treats close on an
            // already closed Statement as having no effect.
            stmt.close();

        } catch (Exception ex) {
            log.error("DB Error ", ex);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    log.error("Can't close the statment", e);
                }
            }
        }

        return allItems;

    }// end select all channels

    /**
     * Unlike selectAllChannels, the map is created up front, so an empty table or a failure gives
     * an empty map, not null.
     */
    @Override
    public Map<String, Integer> selectChannelsMap() {

        Statement stmt = null;
        Map<String, Integer> items = new HashMap<String, Integer>();

        try {

            stmt = dbConnection.createStatement();
            ResultSet rs = stmt.executeQuery("select CODE,NAME from SR_CHANNEL_TBL");
            while (rs.next()) {
                int id = rs.getInt("CODE");
                String name = rs.getString("NAME");

                if (name == null) {
                    name = "";
                }

                // Names are the keys, so rows with the same name keep only the last code read. For
                // example, rows (1, "WEB") then (5, "WEB") leave WEB mapped to 5.
                items.put(name, new Integer(id));
            }
            rs.close();
            stmt.close();

        } catch (Exception ex) {
            log.error("DB Error ", ex);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    log.error("Can't close the statment", e);
                }
            }
        }

        return items;

    }// end select channels map

    /**
     * Returns null when no row has the code or the query fails. When several rows match, the last
     * one wins, because each row replaces channelTO.
     */
    @Override
    public ChannelTO selectChannel(int channelCode) {

        Statement stmt = null;
        ChannelTO channelTO = null;

        try {

            stmt = dbConnection.createStatement();
            ResultSet rs = stmt.executeQuery("select CODE,NAME from SR_CHANNEL_TBL where CODE=" + channelCode);
            while (rs.next()) {
                channelTO = new ChannelTO();

                int id = rs.getInt("CODE");
                channelTO.setCode(id);
                // Unlike the list and map loads, a null NAME stays null here.
                channelTO.setName(rs.getString("NAME"));

            }
            rs.close();
            stmt.close();

        } catch (Exception ex) {
            log.error("DB Error ", ex);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    log.error("Can't close the statment", e);
                }
            }
        }

        return channelTO;

    }// end select Channel

    /**
     * Compares the name the way the database does, unlike ChannelSelector's case-insensitive scan
     * of the cached list. ChannelDAO does not declare this method.
     */
    public ChannelTO selectChannel(String channelName) {

        Statement stmt = null;
        ChannelTO channelTO = null;

        try {

            // bind the name as a parameter instead of concatenating it into the SQL
            PreparedStatement pstmt = dbConnection.prepareStatement("select CODE,NAME from SR_CHANNEL_TBL where NAME=?");
            // Assigned to stmt so that the finally block closes the prepared statement as well.
            stmt = pstmt;
            pstmt.setString(1, channelName);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                channelTO = new ChannelTO();

                int id = rs.getInt("CODE");
                channelTO.setCode(id);
                channelTO.setName(rs.getString("NAME"));

            }
            rs.close();
            stmt.close();

        } catch (Exception ex) {
            log.error("DB Error ", ex);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    log.error("Can't close the statment", e);
                }
            }
        }

        return channelTO;

    }// end select Channel

}
