package com.obbenor.woodstock.test.performance;

/**
 * What a timed piece of process work is about: its definition, process and step, and the key
 * that pairs its start with its stop.
 */
public class PerformanceLogInfo {
	private int wfdId;
	private String wfdName;
	private long wfId = -1;
	private int stepId;
	private long startTime;
	private long endTime;
	private int timerKey;

	public void setWFDefId(int id) { wfdId = id; }
	public int getWFDefId() { return wfdId; }
	public void setWFDName(String name) { wfdName = name; }
	public String getWFDName() { return wfdName; }
	public void setWFId(long id) { wfId = id; }
	public long getWFId() { return wfId; }
	public void setStepId(int id) { stepId = id; }
	public int getStepId() { return stepId; }
	public void setStartTime(long t) { startTime = t; }
	public long getStartTime() { return startTime; }
	public void setEndTime(long t) { endTime = t; }
	public long getEndTime() { return endTime; }
	public void setTimerKey(int key) { timerKey = key; }
	public int getTimerKey() { return timerKey; }
}
