/*
 * Appender that passes each call on to a list of child appenders in the order they were added, so
 * one LogFacader can feed several outputs at once.
 */
package com.obmevel.android.p1.common.log;

import java.util.Vector;

public class MultiAppender implements Appender
{
	/**
	 * Duplicates are allowed, so an appender added twice receives every message twice, and
	 * removeAppender drops only the first match.
	 */
	public Vector<Appender> mAppenderList = new Vector<Appender>();

	public void addAppender(Appender appender)
	{
		mAppenderList.addElement(appender);
	}
	
	public int getAppenderCount()
	{
		return mAppenderList.size();
	}
	
	public boolean removeAppender(Appender appender)
	{
		return mAppenderList.removeElement(appender);
	}

	public void removeAllAppenders()
	{
		mAppenderList.removeAllElements();
	}
	
    public void writeLogMessage(String fromClass, String logLevel,
                                    String logMessage) {
		for (int i=0; i<mAppenderList.size(); i++) {
			// An exception from one child propagates and skips the children after it.
			mAppenderList.elementAt(i).writeLogMessage(fromClass, logLevel, logMessage);
		}		
    }

    public void writeLogMessage(String fromClass, String logLevel,
                                    String logMessage, Throwable e) {
		for (int i=0; i<mAppenderList.size(); i++) {
			mAppenderList.elementAt(i).writeLogMessage(fromClass, logLevel, logMessage, e);
		}		
    }
    
    public void setLogLevel(int level)
    {
		for (int i=0; i<mAppenderList.size(); i++) {
			mAppenderList.elementAt(i).setLogLevel(level);
		}		
    }
    
    public void close()
    {
		for (int i=0; i<mAppenderList.size(); i++) {
			mAppenderList.elementAt(i).close();
		}		
		// Cleared after closing, so closed appenders are not called again and new ones must be
		// added before the next write.
		mAppenderList.clear();
    }
}
