/*
 * Request status codes; the values skip 7, 9 and 10 and are not consecutive.
 */
package com.norrifen.util;

public class Status {
	public final int INITIAL				= 1;
	public final int ACCEPTED				= 2;
	public final int FAILED					= 3;
	public final int PENDING				= 4;
	public final int REJECTED				= 5;
	public final int SUCCESSFUL				= 6;
	public final int PARTIALLY_SUCCESSFUL	= 8;
	public final int CANCELLED				= 11;
}
