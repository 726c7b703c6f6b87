package com.evrovan.passportsdk.http;

/**
 * Timing of one passport request for the log: start, stop, their gap and the exception met.
 */
public class ResponseLogEntity {
	private long startTime;
	private long stopTime;
	private long timeGap;
	private String reportException;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}

	public void setTimeGap(long timeGap) {
		this.timeGap = timeGap;
	}

	public void setReportException(String reportException) {
		this.reportException = reportException;
	}
}
