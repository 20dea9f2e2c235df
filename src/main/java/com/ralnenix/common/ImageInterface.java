package com.ralnenix.common;

/** Told by ImageUtils when the picked image has been put into its ImageView. */
public interface ImageInterface {
	void onImageSeted();
}
