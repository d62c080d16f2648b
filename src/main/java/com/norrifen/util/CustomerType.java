/*
 * Three customer type codes, 1 to 3, read through one shared instance.
 */
package com.norrifen.util;

public class CustomerType {
	public final int PREPAID	= 1;
	public final int POSTPAID	= 2;
	public final int MIXED		= 3;
}
