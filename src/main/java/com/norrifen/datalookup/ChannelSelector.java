package com.norrifen.datalookup;

import com.norrifen.datalookup.to.ChannelTO;

import java.util.Iterator;
import java.util.List;

/**
 * Static lookups over the channel list cached by DataLookupInitializer. Nothing here reads the
 * database, and initializeDataLookup must have run first.
 */
public class ChannelSelector {

    /**
     * Get all chalelist from memory If Faliure happen it will be null
     * 
     * @return List of ChanelTO Object
     */
    public static List selectAllChannels() {

        // Null when no channel rows were loaded, because OracleChannelDAO.selectAllChannels leaves
        // its list null for an empty table.
        return DataLookupInitializer.instance().getChannels();

    }

    /**
     * Get channelTO Object by Channel Id
     * 
     * @param channelId
     *            the channel Id from sr_channel_tbl table
     * @return the query channel TO or null if failure
     */
    public static ChannelTO selectChannel(int channelId) {

        ChannelTO returningChannel = null;

        // The scan is linear. A null channel list, as an empty channel table loads, finds nothing.
        List channels = DataLookupInitializer.instance().getChannels();
        if (channels == null) {
            return returningChannel;
        }
        Iterator ite = channels.iterator();

        while (ite.hasNext()) {

            ChannelTO channel = (ChannelTO) ite.next();

            // The first entry with this code wins.
            if (channel.getCode() == channelId) {
                returningChannel = channel;
                break;
            }

        }

        return returningChannel;

    }// end select channel information using id

    public static ChannelTO selectChannel(String channelName) {

        ChannelTO returningChannel = null;

        List channels = DataLookupInitializer.instance().getChannels();
        if (channels == null) {
            return returningChannel;
        }
        Iterator ite = channels.iterator();

        while (ite.hasNext()) {

            ChannelTO channel = (ChannelTO) ite.next();

            // Names loaded through OracleChannelDAO are never null, because missing names become
            // "". A null channelName matches nothing.
            if (channel.getName().equalsIgnoreCase(channelName)) {
                returningChannel = channel;
                break;
            }

        }

        return returningChannel;

    }// end select channel information using name

}
