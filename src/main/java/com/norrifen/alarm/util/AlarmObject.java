package com.norrifen.alarm.util;

import java.util.ArrayList;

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
	 * Starts with counter 0, max number 0, null texts and an empty list.
	 */
	public AlarmObject(int alarmCode) {
		super();
		loadAlarmObjectWithCode(alarmCode);
	}

	
	private void loadAlarmObjectWithCode(int alarmCode)
	{
		this.alarmCode			= alarmCode;
		
		// Always null at construction, so getAlarmList returns an empty list unless
		// setAlarmList(null) is called.
		if (alarmList == null)
		{
			alarmList 			= new ArrayList();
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
