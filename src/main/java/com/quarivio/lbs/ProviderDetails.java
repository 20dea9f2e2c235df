package com.quarivio.lbs;

/**
 * All strings start empty and the time at 0, so getters return null only after a setter stores
 * null. The scanner argument is not kept.
 */
final class ProviderDetails
{
	// constructor
	public ProviderDetails(CellScanner scanner) {
		this.name = "";
		this.label = "";
		this.address = "";
		this.description = "";
		this.updatedAt = 0;
	}

	// getters & setters
	public final long getTimestamp()
	{
		return this.updatedAt;
	}
	
	public final String getCellId()
	{
		return this.name;
	}

	public final void setUpdatedAt(long updatedAt)
	{
		this.updatedAt = updatedAt;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getLac()
	{
		return this.label;
	}
	
	public final void setLabel(String label)
	{
		this.label = label;
	}

	public final String getMcc()
	{
		return this.address;
	}
	
	public final void setAddress(String address)
	{
		this.address = address;
	}
	
	public final String getMnc()
	{
		return this.description;
	}
	
	public final void setDescription(String description)
	{
		this.description = description;
	}
	
	// members
	private String name;
	private String label;
	private String address;
	private String description;
	private long updatedAt;
}
