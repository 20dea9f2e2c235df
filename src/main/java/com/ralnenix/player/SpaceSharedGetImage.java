/*
 * Lets the user take an image from a gallery picker or the camera, show it, optionally crop it,
 * and confirm it with RESULT_OK. Every path ends in one cache file, path: saveImg copies a source
 * file there, getImg decodes that file at reduced size into image, and cropping works on a
 * timestamped copy whose result is copied back. The "type" extra picks the source at start. A
 * cancelled pick or capture closes the screen, while a cancelled crop keeps the current image. The
 * result intent carries only a marker extra; the image stays in the cache file.
 */
package com.ralnenix.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SpaceSharedGetImage extends Activity implements OnClickListener {
	/**
	 * These request codes double as "type" values; LOC is the default, and any other type value
	 * opens the camera.
	 */
	private static final int PHOTOS_FROM_LOC = 0x001;
	private static final int PHOTOS_FROM_CAM = 0x002;
	private static final int PHOTOS_FROM_ZOOM = 0x003;
	ImageView photo;
	View layoutView;
	private Bitmap image;
	private BitmapFactory.Options options;

	private Uri seletedUri;
	Uri photoUri;
	/**
	 * Upper bounds in pixels used by getSampleSize to pick the decode scale.
	 */
	private final int PICW = 500;
	private final int PICH = 800;

	/**
	 * The single target file that every source is copied into; saveImg never copies a file onto
	 * itself.
	 */
	private final String path = Configs.tlcyTeanCachePath + "temp001.jpg";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(SpaceActivity.getLayoutId(R.layout.myalbumupload));
		photo = (ImageView) findViewById(R.id.photo);
		// Tapping the photo toggles the bottom bar, but only after an image has been decoded.
		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (image != null) {
					if (layoutView.getVisibility() == View.VISIBLE) {
						layoutView.setVisibility(View.GONE);
					} else {
						layoutView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		layoutView = findViewById(R.id.album_bottom);
		findViewById(R.id.returnButton).setOnClickListener(this);
		findViewById(R.id.startuploadBtn).setOnClickListener(this);
		((Button) findViewById(R.id.startuploadBtn)).setText("确定");
		findViewById(R.id.mau_edit_img).setOnClickListener(this);
		options = new BitmapFactory.Options();

		int flag = getIntent().getIntExtra("type", PHOTOS_FROM_LOC);
		if (flag == PHOTOS_FROM_LOC) {
			doLocal();
		} else {
			doCamera();
		}
	}

	private void doLocal() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTOS_FROM_LOC);
	}

	private void doCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

		photoUri = Uri.fromFile(new File(path));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		try {
			startActivityForResult(intent, PHOTOS_FROM_CAM);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	String curr;

	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is Activity.RESULT_CANCELED and -1 is RESULT_OK; any other result code is ignored.
		if (resultCode == 0) { // 返回码：0 取消操作
			if (PHOTOS_FROM_ZOOM != requestCode) {
				Toast.makeText(this, "获取图片失败..", Toast.LENGTH_SHORT).show();
				finish();
			}
			return;
		} else if (resultCode == -1) { // 返回码:-1成功..根据不同请求码实现相应操作
			layoutView.setVisibility(View.VISIBLE);
			switch (requestCode) {
			case PHOTOS_FROM_LOC: // 从媒体库选择图片
				// Asks the content resolver for the DATA column to get a file path. If there is no
				// row, it falls back to the URI's own path, then copies that file to the cache and
				// decodes it.
				seletedUri = data.getData();
				String pt = null;
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(seletedUri, null, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					pt = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				} else {
					pt = seletedUri.getPath();
				}
				if (cursor != null) {
					cursor.close();
				}
				saveImg(pt);
				getImg();
				photo.setImageBitmap(image);
				break;
			case PHOTOS_FROM_ZOOM:
				// The crop activity wrote into curr, which is copied back over the cache file
				// before decoding.
				saveImg(curr);
				getImg(); // 读取缩放后的图片
				photo.setImageBitmap(image);
				break;
			case PHOTOS_FROM_CAM:
				// The camera wrote straight to path through EXTRA_OUTPUT, so the image is decoded
				// first. The following saveImg(path) copies nothing, since source and target are
				// the same.
				getImg(); // 读取原始的图片
				photo.setImageBitmap(image);
				saveImg(path);
				break;
			default:
				break;
			}
		}
	}

	private void getImg() {
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. If the sample size is 0 or
		// less, the file is decoded at full size.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = getSampleSize(path);
		if (options.inSampleSize > 0) {
			image = BitmapFactory.decodeFile(path, options);
		} else {
			image = BitmapFactory.decodeFile(path);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnButton:
			finish();
			break;
		case R.id.mau_edit_img:
			// When Utils.showNoSC returns true, the screen closes instead of starting the crop.
			if (Utils.showNoSC(this)) {
				finish();
			} else {
				startPhotoZoom(path);
			}

			break;
		case R.id.startuploadBtn:

			// Confirming only works once an image is decoded; the result carries just "_data" = 5.
			if (image != null) {
				Intent intent = new Intent();
				intent.putExtra("_data", 5);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, "您还没选择图片，请选择图片!", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		}
	}

	/**
	 * 缩放图片
	 */
	public void startPhotoZoom(String path) {
		// Crops a copy named with the current millisecond time. The "output" extra tells the crop
		// activity to write back into that copy, and onActivityResult reads it from curr. A blank
		// path only shows a toast.
		if (path != null && !path.trim().equals("")) {
			curr = Configs.tlcyTeanCachePath + "temp"
					+ System.currentTimeMillis() + ".jpg";
			Utils.copyFileToFile(path, curr);
			Uri uri = Uri.fromFile(new File(curr));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("output", uri);
			try {
				startActivityForResult(intent, PHOTOS_FROM_ZOOM);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "无效的图片路径..", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存图片
	 */
	private void saveImg(String oPath) {
		// Skips a null or blank source and one equal to the cache path. A missing source shows a
		// toast and keeps the old cache file. The cache directory is created when absent, any old
		// target file is replaced, errors are printed, and both streams are closed in finally.
		if (oPath != null && !oPath.trim().equals("")
				&& !oPath.trim().equals(path)) {
			File iFile = null;
			File oFile = null;
			FileOutputStream bos = null;
			FileInputStream bis = null;
			try {
				iFile = new File(oPath);
				if (!iFile.exists()) {
					Toast.makeText(this, "无效的图片路径..", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				oFile = new File(path);
				File file = new File(Configs.tlcyTeanCachePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				if (oFile.exists()) {
					oFile.delete();
					oFile.createNewFile();
				}
				bos = new FileOutputStream(oFile);
				bis = new FileInputStream(iFile);
				bos.write(Utils.getData(bis));
				bos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int getSampleSize(String path) {
		// A bounds-only decode reads the dimensions without loading pixels; the scale is the
		// larger integer ratio. For example, 2000x3200 gives 4 and 4, so 4 (500x800), while
		// anything under 500x800 gives 0. A failed decode leaves both sizes at -1, which also
		// gives 0. The decoder rounds values that are not powers of two down, so 3 acts as 2.
		BitmapFactory.Options bmfoptions = new BitmapFactory.Options();
		bmfoptions.inSampleSize = 1;
		bmfoptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmfoptions);
		int w = bmfoptions.outWidth;
		int h = bmfoptions.outHeight;
		int wr = w / PICW;
		int hr = h / PICH;
		return wr > hr ? wr : hr;
	}

	@Override
	protected void onResume() {
		// Passes MyPhotoUploadActivity, not this class, to Utils.updateNotify.
		Utils.updateNotify(this, MyPhotoUploadActivity.class);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (image != null) {
			// Recycling frees the bitmap's pixel memory before the reference is dropped.
			image.recycle();
		}
		image = null;
		super.onDestroy();
	}

}
