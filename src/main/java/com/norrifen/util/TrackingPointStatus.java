package com.norrifen.util;

/**
 * This class represents the valid Tracking Point Status Values
 */
public class TrackingPointStatus {
	/**
	 * FAILED here is 2, while Status.FAILED is 3, so the two are not interchangeable.
	 */
	public final int SUCCEEDED		= 1;
	public final int FAILED			= 2;
}
