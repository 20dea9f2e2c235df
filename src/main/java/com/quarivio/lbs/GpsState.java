/*
 * Plain holder for one set of cell-related values: an mcc string, four int fields and a long
 * timestamp, each with a getter and setter. Nothing in it validates the fields or links them to
 * each other.
 */
package com.quarivio.lbs;

/**
 * Every int field starts at -1, the timestamp at 0 and the mcc empty until set. The scanner
 * argument is not stored.
 */
final class GpsState
{
	// constructor
	public GpsState(CellScanner scanner) {
		this.mcc = "";
		this.type = -1;
		this.timeOffset = -1;
		this.lsi = -1;
		this.time = -1;
		this.duration = -1;
		this.timestamp = 0;
	}

	// getters & setters
	public final String getMcc()
	{
		return this.mcc;
	}
	
	/**
	 * Setters store any value unchecked, so storing -1 makes an int field indistinguishable from
	 * its initial value.
	 */
	public final void setType(int type)
	{
		this.type = type;
	}
	
	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public final void setMcc(String mcc)
	{
		this.mcc = mcc;
	}
	
	public final int getType()
	{
		return this.type;
	}

	public final void setTimeOffset(int timeOffset)
	{
		this.timeOffset = timeOffset;
	}
	
	public final int getTimeOffset()
	{
		return this.timeOffset;
	}
	
	public final void setLsi(int lsi)
	{
		this.lsi = lsi;
	}
	
	public final int getLsi()
	{
		return this.lsi;
	}
	
	public final void setTime(int time)
	{
		this.time = time;
	}
	
	public final int getTime()
	{
		return this.time;
	}
	
	public final void setDuration(int duration)
	{
		this.duration = duration;
	}
	
	public final int getDuration()
	{
		return this.duration;
	}
	
	public final long getTimestamp()
	{
		return this.timestamp;
	}
	
	// members
	private String mcc;
	private int type;
	private int timeOffset;
	private int lsi;
	private int time;
	private int duration;
	private long timestamp;
}
