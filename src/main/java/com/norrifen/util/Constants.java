package com.norrifen.util;

/**
 * Each field holds one instance whose values are final fields, read as Constants.STATUS.FAILED.
 */
public class Constants {

	/**
	 * Request Status values.
	 */
	public static Status STATUS = new Status();
	
	
	/**
	 * Tracking Point Ids.
	 */
	public static TrackingPoint TRACKING_PIONT = new TrackingPoint();
	
	/**
	 * Tracking Point Status Values.
	 */
	public static TrackingPointStatus TRACKING_PIONT_STATUS = new TrackingPointStatus();

	/**
	 * Norrifen Number Patterns.
	 */
	public static NorrifenNumbersPatterns NORRIFEN_NUMBER_PATTERNS = new NorrifenNumbersPatterns();


	
	/**
	 * Value for each customer type (prepaid, postpaid, mixed).
	 */
	public static CustomerType CUSTOMER_TYPE = new CustomerType();

}
