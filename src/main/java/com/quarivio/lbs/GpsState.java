package com.quarivio.lbs;

/**
 * Every int field starts at -1, the timestamp at 0 and the label empty until set. The scanner
 * argument is not stored.
 */
final class GpsState
{
	// constructor
	public GpsState(CellScanner scanner) {
		this.label = "";
		this.mode = -1;
		this.status = -1;
		this.code = -1;
		this.flags = -1;
		this.level = -1;
		this.timestamp = 0;
	}

	// getters & setters
	public final String getMcc()
	{
		return this.label;
	}
	
	public final void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public final void setLabel(String label)
	{
		this.label = label;
	}
	
	public final int getType()
	{
		return this.mode;
	}

	public final void setStatus(int status)
	{
		this.status = status;
	}
	
	public final int getTimeOffset()
	{
		return this.status;
	}
	
	public final void setCode(int code)
	{
		this.code = code;
	}
	
	public final int getLsi()
	{
		return this.code;
	}
	
	public final void setFlags(int flags)
	{
		this.flags = flags;
	}
	
	public final int getTime()
	{
		return this.flags;
	}
	
	public final void setLevel(int level)
	{
		this.level = level;
	}
	
	public final int getDuration()
	{
		return this.level;
	}
	
	public final long getTimestamp()
	{
		return this.timestamp;
	}
	
	// members
	private String label;
	private int mode;
	private int status;
	private int code;
	private int flags;
	private int level;
	private long timestamp;
}
