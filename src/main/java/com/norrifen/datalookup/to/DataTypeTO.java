/*
 * Holds one data type row: its id, name, description and the raw list of its items, which callers
 * fill by setter and read back with casts.
 */
package com.norrifen.datalookup.to;

import java.util.List;

/**
 * One row of SR_DATA_TYPE_TBL with its items (DataItemTO), or null when it has none.
 */
public class DataTypeTO {

    private int id;

    private String name;

    private String description;

    /**
     * Raw list, so each element must be cast to DataItemTO when read.
     */
    private List lookupItems;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List getLookupItems() {
        return lookupItems;
    }

    public void setLookupItems(List lookupItems) {
        this.lookupItems = lookupItems;
    }

}
