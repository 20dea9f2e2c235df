/*
 * Lets the user pick an image and puts it, scaled, into an ImageView. The caller sets the static
 * target view, take method and size, then starts this activity. In ALL mode onCreate asks for
 * camera or gallery; otherwise it opens the gallery at once. onActivityResult decodes the result,
 * scales it, sets it into the view, marks isNewInsert, tells imageInterface, and finishes. These
 * static settings last across launches until changed. uploadImage works on its own, sending a JPEG
 * through CommandEngine.
 */
package com.ralnenix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.ImageView;

import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.player.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The image picker of the space screens. The caller sets the target ImageView, the size and the
 * take method through the static setters, then starts this activity. The picked image is scaled
 * to the custom size and put into the ImageView; isNewInsert tells the caller that it is new.
 */
public class ImageUtils extends Activity {
	/**
	 * ALL shows the camera or gallery dialog; GALLERY_ONLY skips it.
	 */
	public enum TakeMethod {
		ALL, GALLERY_ONLY
	}

	private static final int FROM_GALLERY = 1;
	private static final int FROM_CAMERA = 2;

	private static ImageView imageView;
	private static TakeMethod takeMethod = TakeMethod.GALLERY_ONLY;
	/**
	 * Defaults of 80 × 80 pixels.
	 */
	private static int customWidth = 80;
	private static int customHeight = 80;

	public static ImageInterface imageInterface;
	/**
	 * Only ever set to true in this class.
	 */
	public static boolean isNewInsert = false;

	public static void setImageViewData(ImageView view) {
		imageView = view;
	}

	public static void setTakeMethod(TakeMethod method) {
		takeMethod = method;
	}

	public static void setCustomWidth(int width) {
		customWidth = width;
	}

	public static void setCustomHeight(int height) {
		customHeight = height;
	}

	/**
	 * 上传图片: JPEG-encodes the bitmap and sends it to the file server.
	 * 
	 * @return 服务器返回的文件名，失败时为空串
	 */
	public static String uploadImage(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90 out of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return CommandEngine.uploadImage(new ByteArrayInputStream(out.toByteArray()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the activity is being recreated, the picker is already open; starting it again
		// would open a second one.
		if (savedInstanceState != null) {
			return;
		}
		if (takeMethod == TakeMethod.ALL) {
			String[] items = new String[] { getString(R.string.takePhotos),
					getString(R.string.storage_image) };
			new AlertDialog.Builder(this).setTitle(R.string.image_select_title)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is the camera and item 1 is the gallery.
							if (which == 0) {
								// With no output extra, the camera returns a small bitmap in the
								// "data" extra.
								take(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FROM_CAMERA);
							} else {
								pickFromGallery();
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}).show();
		} else {
			pickFromGallery();
		}
	}

	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		take(intent, FROM_GALLERY);
	}

	private void take(Intent intent, int requestCode) {
		try {
			// No app for the intent makes this throw, and the activity just closes.
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			// 没有图库或相机
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		// When the pick is cancelled or returns nothing, bitmap stays null and nothing is set.
		if (resultCode == RESULT_OK && data != null) {
			try {
				if (requestCode == FROM_CAMERA) {
					bitmap = (Bitmap) data.getExtras().get("data");
				} else {
					// The gallery returns a content Uri, which is decoded at full size.
					InputStream in = getContentResolver().openInputStream(data.getData());
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			// Width and height are scaled separately, so a 640 × 480 photo becomes 80 × 80 and is
			// stretched.
			bitmap = Bitmap.createScaledBitmap(bitmap, customWidth, customHeight, true);
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
			isNewInsert = true;
			if (imageInterface != null) {
				imageInterface.onImageSeted();
			}
		}
		finish();
	}
}
