package com.ralnenix.widget;

/**
 * Only the volume listener is used: PlayDC implements it, but no layout or code makes a volume
 * bar, so nothing calls it.
 */
public class TlcyVolumeBar {

	public interface OnVolumeListener {
		void onVolume(float per);

		void onSaveVolume(float per);
	}
}
