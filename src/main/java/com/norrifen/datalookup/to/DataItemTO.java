package com.norrifen.datalookup.to;

import java.util.List;

/**
 * One row of SR_DATA_ITEM_TBL with its channel values (ItemChannelValueTO), or null when it has
 * none.
 */
public class DataItemTO {

    private int id;

    private int typeId;

    private String description;

    private List itemValues;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List getItemValues() {
        return itemValues;
    }

    public void setItemValues(List itemValues) {
        this.itemValues = itemValues;
    }

}
