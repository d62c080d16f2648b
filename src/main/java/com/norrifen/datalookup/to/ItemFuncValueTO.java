package com.norrifen.datalookup.to;

/**
 * One row of SR_DATA_VALUE_FUNC_TBL: links a channel value to a function.
 */
public class ItemFuncValueTO {

    private int id;

    private int valueId;

    private int funcId;

    public void setId(int id) {
        this.id = id;
    }

    public int getValueId() {
        return valueId;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }

    public int getFuncId() {
        return funcId;
    }

    public void setFuncId(int funcId) {
        this.funcId = funcId;
    }

}
