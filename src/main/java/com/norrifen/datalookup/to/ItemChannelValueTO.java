package com.norrifen.datalookup.to;

import java.util.List;

/**
 * One row of SR_DATA_VALUE_TBL: an item's value on a channel, with the functions it is linked to
 * (ItemFuncValueTO), or null when it has none.
 */
public class ItemChannelValueTO {

    private int id;

    private int channelId;

    private int itemId;

    private String value;

    private List associatedFunctions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List getAssociatedFunctions() {
        return associatedFunctions;
    }

    public void setAssociatedFunctions(List associatedFunctions) {
        this.associatedFunctions = associatedFunctions;
    }

}
