package com.norrifen.alarm.service;

import com.norrifen.alarm.util.AlarmObject;
import com.norrifen.logger.service.NorrifenLoggerInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class AlarmServiceImpl implements AlarmService
{
	private static final Logger log 		 			= NorrifenLoggerInterface.log;
	/**
	 * Alarm state keyed by the code as a string (alarmCode+""), kept for the life of the class.
	 */
	private static Hashtable alarmObjects 				= new Hashtable();
	
	public synchronized static void raiseAlarm(int alarmCode)
	{
		raiseAlarm(alarmCode, null, new String[0]);
	}
	
	public synchronized static void raiseAlarm(int alarmCode, String text)
	{
		raiseAlarm(alarmCode, text, new String[0]);
	}
	
	public synchronized static void raiseAlarm(int alarmCode, String parameters[])
	{
		raiseAlarm(alarmCode, null, parameters);
	}

	
	
	/**
	 * Not synchronized itself; the lookup-then-insert and counter update rely on the caller
	 * holding the class lock.
	 */
	private static void raiseAlarm(int alarmCode, String text, String[] params)
	{
		// Look up the alarm object for this code
		AlarmObject alarmObject = (AlarmObject) alarmObjects.get(alarmCode+"");
		if (alarmObject == null)
		{
			// This is the first time this error has occurred
			alarmObject = new AlarmObject(alarmCode);
			
			// Remember the alarm object for this code
			alarmObjects.put(alarmCode+"", alarmObject);
		}
		
		// Increment the alarm counter
		alarmObject.incrementAlarmCounter();
		
		int alarmCounter 	 = alarmObject.getAlarmCounter();
		int alarmMaxNumber 	 = alarmObject.getAlarmMaxNumber();
		log.debug("New request to raise alarm number ["+alarmCode+"]" +
				  "with alarm counter is ["+alarmCounter+"] " +
				  "and alarm max number is ["+alarmMaxNumber+"]");
		
		// The SMS goes out only on the call that lifts the counter exactly one past the max: with
		// max 0 that is the first raise, and later raises stay silent unless the counter is reset.
		if (alarmCounter == alarmMaxNumber + 1) 
		{
			log.debug("Will send sms");
			ArrayList alarmList = alarmObject.getAlarmList();
			
			String alarmText = alarmObject.getAlarmRaiseText();
			if (text != null)
			{
				alarmText = text;    
			}
			
			log.error("text ===>"+text);
			
			log.error("alarmCode ===>"+alarmCode);
			
			// params must not be null, or params.length throws NullPointerException.
			log.error("params size ===>"+params.length);
			
			// {0}, {1} take params[0], params[1]; a single quote escapes, so "don't" comes out as
			// "dont".
			alarmText = MessageFormat.format(alarmText, params);
			log.debug("Will send sms " + alarmText);
			
			sendSMSAlarm(alarmList, alarmText);
		}
		
		
	}
	
	
	
	
	/**
	 * No SMS gateway is named or reachable, so the alarm logger stands in for it: each number on
	 * the list gets the text there.
	 */
	private synchronized static void sendSMSAlarm(ArrayList list  , String text)
	{
		for (Object number : list)
		{
			NorrifenLoggerInterface.alarmLog.info("SMS to [" + number + "]: " + text);
		}
	}
	
	
	/**
	 * When the code's alarm went out (its counter passed the max number), the clear text,
	 * formatted with params, goes to its list. The counter starts again from 0.
	 */
	public synchronized static void clearAlarm(int alarmCode, String params[])
	{
		AlarmObject alarmObject = (AlarmObject) alarmObjects.get(alarmCode+"");
		if (alarmObject == null)
		{
			return;
		}
		if (alarmObject.getAlarmCounter() > alarmObject.getAlarmMaxNumber())
		{
			String alarmText = MessageFormat.format(alarmObject.getAlarmClearText(), params);
			log.debug("Will send clear sms " + alarmText);
			sendSMSAlarm(alarmObject.getAlarmList(), alarmText);
		}
		alarmObject.resetAlarmCounter();
	}
	
	public synchronized static void clearAlarm(int alarmCode)
	{
		clearAlarm(alarmCode, new String[0]);
	}
	
}
