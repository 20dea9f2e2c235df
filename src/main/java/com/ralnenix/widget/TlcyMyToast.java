package com.ralnenix.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * A guide hint. show() keeps it on screen, showing it again on the owner's Handler before it
 * fades, until cancel(); shownormal() shows it once for the usual short time.
 */
public class TlcyMyToast {

	/** Shorter than a long toast (3.5 s), so the hint never blinks out. */
	private static final long REPEAT = 3000;
	private final Handler owner;
	private final Toast toast;
	private final Runnable repeat = new Runnable() {
		public void run() {
			toast.show();
			owner.postDelayed(this, REPEAT);
		}
	};

	public TlcyMyToast(Handler owner, Context context, String text) {
		this.owner = owner;
		toast = Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_LONG);
	}

	public void setText(String text) {
		toast.setText(text);
	}

	public void show() {
		owner.removeCallbacks(repeat);
		toast.setDuration(Toast.LENGTH_LONG);
		repeat.run();
	}

	public void shownormal() {
		owner.removeCallbacks(repeat);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public void cancel() {
		owner.removeCallbacks(repeat);
		toast.cancel();
	}
}
