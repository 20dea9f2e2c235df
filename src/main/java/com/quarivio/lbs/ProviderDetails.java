/*
 * Holder for a cell's identity strings (cellId, lac, mcc, mnc) and a timestamp. The strings start
 * empty rather than null and the timestamp starts at 0; the scanner argument is not stored.
 * Setters store values unchecked, so null can still be set.
 */
package com.quarivio.lbs;

final class ProviderDetails
{
	// constructor
	public ProviderDetails(CellScanner scanner) {
		this.cellId = "";
		this.lac = "";
		this.mcc = "";
		this.mnc = "";
		this.timestamp = 0;
	}

	// getters & setters
	public final long getTimestamp()
	{
		return this.timestamp;
	}
	
	public final String getCellId()
	{
		return this.cellId;
	}

	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public final void setCellId(String cellId)
	{
		this.cellId = cellId;
	}

	public final String getLac()
	{
		return this.lac;
	}
	
	public final void setLac(String lac)
	{
		this.lac = lac;
	}

	public final String getMcc()
	{
		return this.mcc;
	}
	
	public final void setMcc(String mcc)
	{
		this.mcc = mcc;
	}
	
	public final String getMnc()
	{
		return this.mnc;
	}
	
	public final void setMnc(String mnc)
	{
		this.mnc = mnc;
	}
	
	// members
	private String cellId;
	private String lac;
	private String mcc;
	private String mnc;
	private long timestamp;
}
