package com.norrifen.alarm.util;

import com.norrifen.alarm.service.AlarmService;
import com.norrifen.cachemanager.base.NorrifenCacheManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Per-code alarm state: counter, max number, raise and clear texts, and an alarm list.
 */
public class AlarmObject 
{
	private int alarmMaxNumber			= 0;
	private String alarmRaiseText		= null;
	private String alarmClearText		= null;
	private ArrayList alarmList			= null;
	private int alarmCounter			= 0;
	private int alarmCode				= -1;
	
	/**
	 * Starts with counter 0 and takes the code's max number, raise and clear texts and list from
	 * NorrifenCacheManager; without them it keeps max number 0, null texts and an empty list.
	 */
	public AlarmObject(int alarmCode) {
		super();
		loadAlarmObjectWithCode(alarmCode);
	}

	
	private void loadAlarmObjectWithCode(int alarmCode)
	{
		this.alarmCode			= alarmCode;
		
		// Always null at construction, so getAlarmList returns an empty list unless the code
		// has a list or setAlarmList(null) is called.
		if (alarmList == null)
		{
			alarmList 			= new ArrayList();
		}
		
		// Keys are AlarmService's prefixes plus the code, e.g. alarm.max.number.1001; an absent
		// key leaves the value as it is.
		Object maxNumber = NorrifenCacheManager.getCachedValue(AlarmService.ALARM_MAX_NUMBER_PREFIX + alarmCode);
		if (maxNumber != null)
		{
			alarmMaxNumber		= Integer.parseInt(maxNumber.toString().trim());
		}
		Object raiseText = NorrifenCacheManager.getCachedValue(AlarmService.ALARM_RAISE_TEXT_PREFIX + alarmCode);
		if (raiseText != null)
		{
			alarmRaiseText		= raiseText.toString();
		}
		Object clearText = NorrifenCacheManager.getCachedValue(AlarmService.ALARM_CLEAR_TEXT_PREFIX + alarmCode);
		if (clearText != null)
		{
			alarmClearText		= clearText.toString();
		}
		// A comma-separated list of the numbers to notify.
		Object list = NorrifenCacheManager.getCachedValue(AlarmService.ALARM_LIST_PREFIX + alarmCode);
		if (list != null)
		{
			alarmList.addAll(Arrays.asList(list.toString().trim().split("\\s*,\\s*")));
		}
	}
	
	

	public int getAlarmCounter() 
	{
		return this.alarmCounter;
	}

	public void setAlarmCounter(int alarmCounter) 
	{
		this.alarmCounter = alarmCounter;
	}

	public ArrayList getAlarmList() 
	{
		return this.alarmList;
	}

	public void setAlarmList(ArrayList alarmList) 
	{
		this.alarmList = alarmList;
	}

	public int getAlarmMaxNumber() 
	{
		return this.alarmMaxNumber;
	}

	public void setAlarmMaxNumber(int alarmMaxNumber) 
	{
		this.alarmMaxNumber = alarmMaxNumber;
	}

	
	/**
	 * Not synchronized and unchecked: past Integer.MAX_VALUE the counter wraps to a negative
	 * value.
	 */
	public void incrementAlarmCounter ()
	{
		this.alarmCounter ++ ;
	}
	
	public void resetAlarmCounter ()
	{
		this.alarmCounter  = 0 ;
	}
	
	
	public String getAlarmClearText() {
		return this.alarmClearText;
	}

	public void setAlarmClearText(String alarmClearText) {
		this.alarmClearText = alarmClearText;
	}

	public String getAlarmRaiseText() {
		return this.alarmRaiseText;
	}

	public void setAlarmRaiseText(String alarmRaiseText) {
		this.alarmRaiseText = alarmRaiseText;
	}
	
	
	
}
