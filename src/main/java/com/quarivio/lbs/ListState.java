package com.quarivio.lbs;

import java.util.ArrayList;

/**
 * Only the second and third lists start non-null, so getEntries returns null until setFirstList
 * is called. The scanner argument is not kept.
 */
final class ListState
{
	// constructor
	public ListState(WifiScanner scanner) {
		this.secondList = new ArrayList();
		this.thirdList = new ArrayList();
	}

	// getters & setters
	public final ArrayList getEntries()
	{
		return firstList;
	}

	public final void setFirstList(ArrayList firstList)
	{
		this.firstList = firstList;
	}

	public final ArrayList getAdded()
	{
		return secondList;
	}

	public final void setSecondList(ArrayList secondList)
	{
		this.secondList = secondList;
	}

	public final ArrayList getRemoved() 
	{
		return thirdList;
	}

	// members
	private ArrayList firstList;
	private ArrayList secondList;
	private ArrayList thirdList;
}
