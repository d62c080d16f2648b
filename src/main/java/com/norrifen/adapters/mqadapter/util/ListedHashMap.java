package com.norrifen.adapters.mqadapter.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in insertion order and reads them by position.
 */
public class ListedHashMap extends LinkedHashMap<Object, Object> {

	public Object getKeyAt(int index) {
		return new ArrayList<Object>(keySet()).get(index);
	}

	public Object getValueAt(int index) {
		return new ArrayList<Object>(values()).get(index);
	}
}
