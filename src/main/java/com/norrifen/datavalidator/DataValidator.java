/*
 * Answers whether a value is known for a channel within a named category of the shared lookup
 * data, and optionally whether that channel value lists a given function. Name-based overloads
 * resolve names through ChannelSelector and FunctionSelector and return false if any name is
 * unknown; the id-based ones do the scan. Categories and values match ignoring case. The scans
 * never stop early: once result turns true it stays true while the remaining entries are still
 * visited.
 */
package com.norrifen.datavalidator;

import com.norrifen.datalookup.ChannelSelector;
import com.norrifen.datalookup.DataLookupInitializer;
import com.norrifen.datalookup.FunctionSelector;
import com.norrifen.datalookup.to.ChannelTO;
import com.norrifen.datalookup.to.DataItemTO;
import com.norrifen.datalookup.to.DataTypeTO;
import com.norrifen.datalookup.to.FunctionTO;
import com.norrifen.datalookup.to.ItemChannelValueTO;
import com.norrifen.datalookup.to.ItemFuncValueTO;

import java.util.Iterator;
import java.util.List;

public class DataValidator {

  public static boolean verifyItem(String categoryName, String value, String channelName) {
    
    boolean result = false;
    ChannelTO channel = ChannelSelector.selectChannel(channelName);

    if (channel != null) {
      int channelId = channel.getCode();
      result = verifyItem(categoryName, value, channelId);
    }

    return result;
  }

  /**
   * True if any item in any category of that name holds a value for channelId equal to value
   * ignoring case; null items and null channel entries are skipped, and a null value never
   * matches.
   */
  public static boolean verifyItem(String categoryName, String value, int channelId) {

    boolean result = false;

    List allElements = DataLookupInitializer.instance().getLookupData();

    Iterator ite = allElements.iterator();
    while (ite.hasNext()) {
      DataTypeTO lookupType = (DataTypeTO) ite.next();

      if (lookupType.getName().equalsIgnoreCase(categoryName)) {
        List childItems = lookupType.getLookupItems();

        Iterator childIte = childItems.iterator();

        // continue itemLoop abandons the rest of a matched item's channel values and moves to the
        // next item.
        itemLoop: while (childIte.hasNext()) {
          DataItemTO item = (DataItemTO) childIte.next();
          if (item != null) {
            List channelValues = item.getItemValues();

            Iterator channelValuesIte = channelValues.iterator();

            while (channelValuesIte.hasNext()) {
              ItemChannelValueTO itemChannel = (ItemChannelValueTO) channelValuesIte.next();

              if (itemChannel != null) {

                if (itemChannel.getChannelId() == channelId) {

                  if (itemChannel.getValue().equalsIgnoreCase(value)) {
                    result = true;
                    continue itemLoop;
                  }
                }
              }
            }
          }
        }
      }
    }
    return result;
  }

  public static boolean verifyItem(String categoryName, String value, String channelName, String funcName) {
    boolean result = false;

    ChannelTO channel = ChannelSelector.selectChannel(channelName);
    FunctionTO functionTO = FunctionSelector.selectFunction(funcName);

    if (channel != null && functionTO != null) {
      int channelId = channel.getCode();
      int functionId = functionTO.getCode();

      result = verifyItem(categoryName, value, channelId, functionId);
    }

    return result;
  }

  /**
   * Example: an item whose channel 3 value is "A" lists functions 5 and 9, so asking for "a" on
   * channel 3 with function 9 gives true, and with function 4 gives false.
   */
  public static boolean verifyItem(String categoryName, String value, int channelId, int functionId) {

    boolean result = false;

    List allElements = DataLookupInitializer.instance().getLookupData();

    Iterator ite = allElements.iterator();
    while (ite.hasNext()) {
      DataTypeTO lookupType = (DataTypeTO) ite.next();

      if (lookupType.getName().equalsIgnoreCase(categoryName)) {
        List childItems = lookupType.getLookupItems();

        Iterator childIte = childItems.iterator();
        while (childIte.hasNext()) {
          DataItemTO item = (DataItemTO) childIte.next();
          if (item != null) {
            List channelValues = item.getItemValues();

            Iterator channelValuesIte = channelValues.iterator();

            channelValueLoop: while (channelValuesIte.hasNext()) {
              ItemChannelValueTO itemChannel = (ItemChannelValueTO) channelValuesIte.next();
              if (itemChannel != null) {
                if (itemChannel.getChannelId() == channelId && itemChannel.getValue().equalsIgnoreCase(value)) {

                  List functions = itemChannel.getAssociatedFunctions();
                  // A null function list counts as no functions, so that channel value cannot make
                  // the result true.
                  if (functions != null) {
                    Iterator fucValuesIte = functions.iterator();

                    while (fucValuesIte.hasNext()) {

                      ItemFuncValueTO functionTOValue = (ItemFuncValueTO) fucValuesIte.next();
                      if (functionTOValue.getFuncId() == functionId) {
                        result = true;
                        // Moves on to the next channel value of the same item once the function is
                        // found.
                        continue channelValueLoop;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return result;
  }
}
