package com.quarivio.lbs;

final class ProviderStatus
{
	// constructor
	public ProviderStatus(WifiScanner scanner) {
		// Status starts at -1 and level at 0; mac and ssid stay null until set. The scanner
		// argument is unused.
		this.status = -1;
		this.level = 0;
	}

	// getters & setters
	public final String getMac()
	{
		return mac;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setMac(String mac)
	{
		this.mac = mac;
	}

	public final String getSsid()
	{
		return ssid;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void setSsid(String ssid)
	{
		this.ssid = ssid;
	}

	public final int getStatus()
	{
		return status;
	}

	public final int getLevel()
	{
		return level;
	}

	// members
	private int level;
	private String ssid;
	private String mac;
	private int status;
}
