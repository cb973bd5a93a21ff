package com.obbenor.woodstock.services.controller;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Value holder for one activity record; toString gives a one-line log form and toXMLString gives
 * an activityData element.
 */
public class ActivityData {

	private String wfId = null;
	/**
	 * -1 means no step is set, and toXMLString then leaves out the stepId element.
	 */
	private int stepId = -1;
	private String key;
	private String formatter;
	private String SIIName;
	private String SIIDisplayName;
	private String SDIName;
	private String activity;
	/**
	 * Both times are epoch milliseconds and stay -1 until set; toString still formats -1, which is
	 * one millisecond before the epoch.
	 */
	private long startTime = -1;
	private long modTime = -1;
	private String progressData;
	private String contextData;
	private boolean complete = false;
	private String targetEnv;
	
	/**
	 * Placeholder for formatting the context data and progress data; currently does nothing.
	 * @return Always null.
	 */
	public String format() {
		return null;
	}
	
	/**
	 * @return Returns the targetEnv.
	 */
	public String getTargetEnv() {
		return targetEnv;
	}
	/**
	 * @param newTargetEnv The targetEnv to set.
	 */
	public void setTargetEnv(String newTargetEnv) {
		this.targetEnv = newTargetEnv;
	}
	/**
	 * @return Returns the complete.
	 */
	public boolean isComplete() {
		return complete;
	}
	/**
	 * @param newComplete The complete to set.
	 */
	void setComplete(boolean newComplete) {
		this.complete = newComplete;
	}
	/**
	 * @return Returns the stepId.
	 */
	public int getStepId() {
		return stepId;
	}
	/**
	 * @param newStepId The stepId to set.
	 */
	public void setStepId(int newStepId) {
		this.stepId = newStepId;
	}
	/**
	 * @return Returns the sIIDisplayName.
	 */
	public String getSIIDisplayName() {
		return SIIDisplayName;
	}
	/**
	 * @param newSIIDisplayName The sIIDisplayName to set.
	 */
	public void setSIIDisplayName(String newSIIDisplayName) {
		SIIDisplayName = newSIIDisplayName;
	}
	/**
	 * @return Returns the wfId.
	 */
	public String getWfId() {
		return wfId;
	}
	/**
	 * @param newWfId The wfId to set.
	 */
	public void setWfId(String newWfId) {
		this.wfId = newWfId;
	}
	/**
	 * @return Returns the key if it exists.
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @param newKey The key to set.
	 */
	void setKey(String newKey) {
		this.key = newKey;
	}
	
	/**
	 * @return Returns the sIIName.
	 */
	public String getSIIName() {
		return SIIName;
	}
	/**
	 * @param newSIIName The sIIName to set.
	 */
	public void setSIIName(String newSIIName) {
		SIIName = newSIIName;
	}
	/**
	 * @return Returns the sDIName.
	 */
	public String getSDIName() {
		return SDIName;
	}
	/**
	 * @param newSDIName The sDIName to set.
	 */
	public void setSDIName(String newSDIName) {
		SDIName = newSDIName;
	}
	/**
	 * @return Returns the activity.
	 */
	public String getActivity() {
		return activity;
	}
	/**
	 * @param newActivity The activity to set.
	 */
	public void setActivity(String newActivity) {
		this.activity = newActivity;
	}
	/**
	 * @return Returns the context data.
	 */
	public String getContextData() {
		return contextData;
	}
	/**
	 * @param newData The context data to set.
	 */
	public void setContextData(String newData) {
		this.contextData = newData;
	}
	/**
	 * @return Returns the progress data.
	 */
	public String getProgressData() {
		return progressData;
	}
	/**
	 * @param newData The progress data to set.
	 */
	public void setProgressData(String newData) {
		this.progressData = newData;
	}
	
	/**
	 * In this method, formatter means the local SimpleDateFormat, not the field, so the "formatter
	 * =" entry prints that object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		// formatter
		String formatStr = "yyyy-MM-dd'T'HH:mm:ss"; 
		// A new SimpleDateFormat is made on each call, so no instance is shared between threads;
		// output uses the default time zone and has no milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		
		sb.append("ActivityData(");
	    sb.append(key);
	    sb.append(") = [");
	    sb.append("wfId = ");
	    sb.append(wfId);
	    sb.append(", targetEnv  = ");
	    sb.append(targetEnv);
	    sb.append(",  SIIName = ");
	    sb.append(SIIName);
	    sb.append(", SDIName = ");
	    sb.append(SDIName);
	    sb.append(", activity = ");
	    sb.append(activity);
	    sb.append(",  formatter = ");
	    sb.append(formatter);
	    sb.append(",  startTime = ");
	    sb.append(formatter.format(new Date(startTime)));
	    sb.append(",  modTime = ");
	    sb.append(formatter.format(new Date(modTime)));
	    sb.append(", contextData = ");
	    sb.append(contextData);
	    sb.append(", progressData = ");
	    sb.append(progressData);
	    sb.append("]");
	    
	    return sb.toString();
	}

	/**
	 * key, complete, targetEnv, SIIName, SIIDisplayName, SDIName and both times are always
	 * written, and a null prints as the text "null". The other elements appear only when set. Only
	 * activity has angle brackets removed; other values are written as given.
	 */
	public String toXMLString() {  
		StringBuffer sb = new StringBuffer();

	    sb.append("<activityData>\n");   

	    sb.append("  <key>");
	    sb.append(key);
	    sb.append("</key>\n").trimToSize();
	    
	    sb.append("  <complete>");
	    sb.append(String.valueOf(complete));  
	    sb.append("</complete>\n").trimToSize();
	    
	    sb.append("  <targetEnv>");
	    sb.append(targetEnv);
	    sb.append("</targetEnv>\n").trimToSize();
	    
	    if (wfId != null) {
		    sb.append("  <wfId>");
		    sb.append(wfId);
		    sb.append("</wfId>\n").trimToSize();
	    }

	    if (stepId != -1) {
	    	sb.append("  <stepId>");
	    	sb.append(String.valueOf(stepId));
	    	sb.append("</stepId>\n").trimToSize();
	    }
	    
	    sb.append("  <SIIName>");
	    sb.append(SIIName);
	    sb.append("</SIIName>\n").trimToSize();
	    
	    sb.append("  <SIIDisplayName>").trimToSize();
	    sb.append(SIIDisplayName);
	    sb.append("</SIIDisplayName>\n").trimToSize();
	    
	    sb.append("  <SDIName>");
	    sb.append(SDIName);
	    sb.append("</SDIName>\n").trimToSize();
	    
	    if (activity != null) {
	    	sb.append("  <activity>");
	    	// This rewrites the activity field itself, so after this call getActivity also returns
	    	// the value without < and >.
	    	activity = activity.replace("<", "");
	    	activity = activity.replace(">", "");
	    	sb.append(activity);
	    	sb.append("</activity>\n").trimToSize();
	    } 
	    
	    if (formatter != null) {
	    	sb.append("  <formatter>");
		    sb.append(formatter);
		    sb.append("</formatter>\n").trimToSize();
	    } 
	    
	    sb.append("  <startTime>");
	    // Times are written as raw milliseconds, not in the date format toString uses.
	    sb.append(startTime);
	    sb.append("</startTime>\n").trimToSize();
	    
	    sb.append("  <modTime>");
	    sb.append(modTime);
	    sb.append("</modTime>\n").trimToSize();
	    
	    if (contextData != null) {
		    sb.append("  <contextData>");
		    sb.append(contextData);
		    sb.append("</contextData>\n").trimToSize();
	    }
	    
	    if (progressData != null) {
		    sb.append("  <progressData>");
		    sb.append(progressData);
		    sb.append("</progressData>\n").trimToSize();
	    }
		
	    sb.append("</activityData>\n").trimToSize();
	    
	    return sb.toString();
	}

	/**
	 * @return Returns the startTime.
	 */
	public long getStartTime() {
		return startTime;
	}
	/**
	 * @param newStartTime The startTime to set.
	 */
	void setStartTime(long newStartTime) {
		this.startTime = newStartTime;
	}

	/**
	 * @return Returns the modTime.
	 */
	public long getModTime() {
		return modTime;
	}
	/**
	 * @param newModTime The modTime to set.
	 */
	public void setModTime(long newModTime) {
		this.modTime = newModTime;
	}
	
	/**
	 * @return Returns the formatter.
	 */
	public String getFormatter() {
		return formatter;
	}
	/**
	 * @param newFormatter The formatter to set.
	 */
	public void setFormatter(String newFormatter) {
		this.formatter = newFormatter;
	}
}
