package com.quarivio.lbs;

import java.util.ArrayList;

/**
 * Only the second and third lists start non-null, so getEntries returns null until setEntries
 * is called. The scanner argument is not kept.
 */
final class ListState
{
	// constructor
	public ListState(WifiScanner scanner) {
		this.added = new ArrayList();
		this.removed = new ArrayList();
	}

	// getters & setters
	public final ArrayList getEntries()
	{
		return entries;
	}

	public final void setEntries(ArrayList entries)
	{
		this.entries = entries;
	}

	public final ArrayList getAdded()
	{
		return added;
	}

	public final void setAdded(ArrayList added)
	{
		this.added = added;
	}

	public final ArrayList getRemoved() 
	{
		return removed;
	}

	// members
	private ArrayList entries;
	private ArrayList added;
	private ArrayList removed;
}
