/*
 * Holds shared log4j loggers looked up by name; classes here log through log, the one named
 * commonLogger.
 */
package com.norrifen.logger.service;

import org.apache.log4j.Logger;

public interface NorrifenLoggerInterface {

    // Logger
    //----------------------------------------------
    public static final Logger log = Logger.getLogger("commonLogger");
    public static final Logger securityLog = Logger.getLogger("SecurityLogger");
    public static final Logger alarmLog = Logger.getLogger("AlarmLogger");
}
