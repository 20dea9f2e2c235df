package com.quarivio.lbs;

final class ProviderStatus
{
	// constructor
	public ProviderStatus(WifiScanner scanner) {
		// State starts at -1 and count at 0; title and summary stay null until set. The scanner
		// argument is unused.
		this.state = -1;
		this.count = 0;
	}

	// getters & setters
	public final String getMac()
	{
		return title;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getSsid()
	{
		return summary;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final void setSummary(String summary)
	{
		this.summary = summary;
	}

	public final int getStatus()
	{
		return state;
	}

	public final int getLevel()
	{
		return count;
	}

	// members
	private int count;
	private String summary;
	private String title;
	private int state;
}
