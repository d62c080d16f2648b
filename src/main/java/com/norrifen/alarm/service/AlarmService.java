/*
 * Holds the prefixes of alarm settings keys. AlarmObject adds the alarm code to four of them, as
 * in alarm.max.number.1001, to read values from NorrifenCacheManager.
 */
package com.norrifen.alarm.service;

public interface AlarmService 
{
	public static final String ALARM_CODE_PREFIX 			= "alarm.code.";
	public static final String ALARM_MAX_NUMBER_PREFIX 		= "alarm.max.number.";
	public static final String ALARM_LIST_PREFIX			= "alarm.list.";
	public static final String ALARM_CLEAR_TEXT_PREFIX		= "alarm.clear.text.";
	public static final String ALARM_RAISE_TEXT_PREFIX		= "alarm.raise.text.";
	
}
