package com.norrifen.util;

/**
 * This class represents the valid Tracking Points Ids.
 */
public class TrackingPoint {
	/**
	 * Read through Constants.TRACKING_PIONT; the values run from 1 to 4.
	 */
	public final int SENT					= 1;
	public final int RECEIVED				= 2;
	public final int ASYNCH_REPLY_SENT		= 3;	
	public final int ASYNCH_REPLY_RECEIVED_COD	= 4;
}
