/*
 * Declares the channel reads: the full list, a name-to-code map, and a single channel looked up by
 * code.
 */
package com.norrifen.datalookup.dao;

import com.norrifen.datalookup.to.ChannelTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface ChannelDAO {

    public List selectAllChannels() throws SQLException, Exception;

    public Map selectChannelsMap() throws SQLException, Exception;

    public ChannelTO selectChannel(int channelCode) throws SQLException, Exception;
}
