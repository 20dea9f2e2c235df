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
		// With a listener set, handleTick decides whether to locate. Otherwise no first result
		// is owed any more, and the Wi-Fi timeline is reset once it outgrows 255 entries.
		if ((LbsLocator.listener != null) || (LbsLocator.wifiListener != null))
		{
			LbsLocator.handleTick(this.owner, backoffMs);
		}
		else
		{
			LbsLocator.clearPending(owner, false);
			if (LbsLocator.hasTooManyWifiChanges(this.owner)) {
				LbsLocator.resetScanState(this.owner);
			}
		}
	}

	// members
	private LbsLocator owner;
}
