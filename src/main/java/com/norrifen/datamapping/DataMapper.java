/*
 * Translates a category value as one channel names it into the value another channel uses for the
 * same lookup item, returning null when any step finds nothing. The name-based overload resolves
 * both channel names to codes through ChannelSelector and hands them to the id-based one. That one
 * reads the shared list from DataLookupInitializer and scans it twice: first for the id of the
 * item whose old-channel value matches, then for that item's new-channel value. Category names and
 * old values match ignoring case.
 */
package com.norrifen.datamapping;

import com.norrifen.datalookup.ChannelSelector;
import com.norrifen.datalookup.DataLookupInitializer;
import com.norrifen.datalookup.to.ChannelTO;
import com.norrifen.datalookup.to.DataItemTO;
import com.norrifen.datalookup.to.DataTypeTO;
import com.norrifen.datalookup.to.ItemChannelValueTO;
import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DataMapper {

	private static final Logger log = NorrifenLoggerInterface.log;

	/**
	 * Returns null without touching the lookup data if either channel name does not resolve.
	 */
	public static String getMappedValue(String categoryName, String oldChannel, String oldValue, String newChannel) {

		String result = null;
		ChannelTO channelOld = ChannelSelector.selectChannel(oldChannel);
		ChannelTO channelNew = ChannelSelector.selectChannel(newChannel);

		if (channelNew != null && channelOld != null) {
			int oldChannelId = channelOld.getCode();
			int newChannelId = channelNew.getCode();

			result = getMappedValue(categoryName, oldChannelId, oldValue, newChannelId);
		}
		return result;
	}

	/**
	 * Example: with item 7 holding "us" on channel 1 and "USA" on channel 2, mapping "US" from 1
	 * to 2 finds id 7 in the first pass and returns "USA".
	 */
	public static String getMappedValue(String categoryName, int oldChannelId, String oldValue, int newChannelId) {

		String result = null;
		// -1 means no match yet. Setting it to an item's id stops the first pass.
		int itemId = -1;

		try {
			List allElements = DataLookupInitializer.instance().getLookupData();
			log.info("allElements.getId() allElements.getId()" + allElements.size());

			Iterator ite = allElements.iterator();

			while (ite.hasNext() && itemId == -1) {
				DataTypeTO lookupType = (DataTypeTO) ite.next();

				if (lookupType.getName().equalsIgnoreCase(categoryName)) {
					List childItems = lookupType.getLookupItems();
					Iterator childIte = childItems.iterator();

					while (childIte.hasNext() && itemId == -1) {
						DataItemTO item = (DataItemTO) childIte.next();

						List channelValues = item.getItemValues();
						if (channelValues != null) {
							Iterator channelIte = channelValues.iterator();

							while (channelIte.hasNext()) {
								ItemChannelValueTO itemChannelTO = (ItemChannelValueTO) channelIte.next();

								if (itemChannelTO.getChannelId() == oldChannelId) {
									// A null stored value is skipped, and a null oldValue never
									// matches, so the result stays null.
									if (itemChannelTO.getValue() != null && itemChannelTO.getValue().equalsIgnoreCase(oldValue)) {
										itemId = item.getId();
										break;
									}
								}

							}
						}

					}
				}

			}

			// If the first pass found nothing, itemId is still -1, which no item id matches.
			ite = allElements.iterator();
			while (ite.hasNext() && result == null) {

				DataTypeTO lookupType = (DataTypeTO) ite.next();

				if (lookupType.getName().equalsIgnoreCase(categoryName)) {
					List childItems = lookupType.getLookupItems();
					Iterator childIte = childItems.iterator();

					while (childIte.hasNext() && result == null) {
						DataItemTO item = (DataItemTO) childIte.next();

						if (item.getId() == itemId) {
							List channelValues = item.getItemValues();
							if (channelValues != null) {
								Iterator channelIte = channelValues.iterator();

								while (channelIte.hasNext()) {
									ItemChannelValueTO itemChannelTO = (ItemChannelValueTO) channelIte.next();

									if (itemChannelTO.getChannelId() == newChannelId) {
										result = itemChannelTO.getValue();
										break;
									}

								}
							}
						}
					}
				}

			}

			log.debug(" Doing mapping for [" + categoryName + "] old value [" + oldValue + "] new value [" + result + "] oldChannelId " + oldChannelId + " newChannelId " + newChannelId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
