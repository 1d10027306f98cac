/*
 * Points the root log4j logger at one size-limited rolling file and replaces whatever appenders it
 * had.
 */
package com.sylarix.zjtest.xincheng.log;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.IOException;

/**
 * Sends every log4j logger of the app to a rolling log file as well (in place of the file an earlier call set).
 */
public class LogHelper {

    /**
     * @param logFile       the file written to
     * @param filePattern   log4j PatternLayout of each line
     * @param maxBackupSize how many rolled-over files are kept
     * @param maxFileSize   size in bytes at which the file rolls over
     */
    public static void Configure(String logFile, String filePattern, int maxBackupSize, long maxFileSize) {
        try {
            // Opening the file can throw IOException, for example when its directory is missing;
            // the removal comes later, so in that case the old appenders stay in place.
            RollingFileAppender appender = new RollingFileAppender(new PatternLayout(filePattern), logFile);
            appender.setMaxBackupIndex(maxBackupSize);
            appender.setMaximumFileSize(maxFileSize);
            // Removes all earlier appenders, console ones too, so afterwards the root logger
            // writes only to this file.
            Logger.getRootLogger().removeAllAppenders();
            Logger.getRootLogger().addAppender(appender);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
