package com.quarivio.lbs;

import java.util.TimerTask;

final class PollTask extends TimerTask
{
	// constructor
	PollTask(LbsLocator owner) {
		this.owner = owner;
	}

	// methods
	public final void run()
	{
		// The delay grows by 30 per run, taken before the increment: state 0, 1, 2 gives 0, 30,
		// 60.
		int backoffMs = this.owner.state * 30;
		this.owner.state++;
		LbsLocator.lastLocateTime = System.currentTimeMillis();
		LbsLocator.wifiScanner.scan();
		// With a listener set, the locate is delayed. Otherwise it runs at once, and a pending
		// request is served once more.
		if ((LbsLocator.listener != null) || (LbsLocator.wifiListener != null))
		{
			LbsLocator.locateWithDelay(this.owner, backoffMs);
		}
		else
		{
			LbsLocator.locate(owner, false);
			if (LbsLocator.hasPendingRequest(this.owner)) {
				LbsLocator.locateOnce(this.owner);
			}
		}
	}

	// members
	private LbsLocator owner;
}
