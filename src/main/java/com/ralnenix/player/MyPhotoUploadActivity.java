/*
 * Lets the user take a photo with the camera or pick one from the gallery, preview it, optionally
 * crop it in an external editor, and upload it to their album. onCreate reads the user and the
 * source type from the intent, onResume launches that source once, and onActivityResult decodes
 * the returned image at a reduced sample size, shows it and copies the file to a shared cache file
 * whose path becomes the upload candidate. The upload button compares the file length with the
 * album quota kept in static fields of MyAlbumActivity, then either offers an upgrade through
 * MyAlbumDC or runs an AsyncTask that sends the bitmap. Most exits go through back(), which
 * reopens the album screen and finishes this one.
 */
package com.ralnenix.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.Utils;
import com.ralnenix.common.AdminData;
import com.ralnenix.common.ImageUtils;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.dc.MyAlbumDC;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamMyPhoto;
import com.ralnenix.widget.TlcyDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPhotoUploadActivity extends Activity implements
		OnClickListener {
	/**
	 * Shared by all instances and loaded lazily by getTypeFace, so the font asset is read at most
	 * once per process.
	 */
	static Typeface typeface = null;

	/**
	 * Bitmap currently previewed; the upload button only proceeds while it is non-null, and it is
	 * recycled and cleared after an upload or in onDestroy.
	 */
	Bitmap image = null;
	private ImageView photo;
	private Button cancelBtn;
	private String cancelText;
	private MyBasicInfo userInfo;
	private String uid = null;
	private ProgressDialog progress;
	/**
	 * Kept in a field so cancelling the progress dialog can cancel the running upload.
	 */
	AsyncTask<String, String, Integer> upload = null;
	private Button uploadBtn;
	private Button editBtn;
	private MyAlbumDC myAlbumDC;
	/**
	 * Stays true until the first onActivityResult, so returning from the camera, gallery or crop
	 * screen does not launch the picker again from onResume.
	 */
	private boolean isFromAlbum = true;

	/**
	 * Single cache copy of the chosen image; saveImg writes it and deletTempFile removes it
	 * through the out field.
	 */
	private final String tempFileString = Configs.tlcyTeanCachePath + "temp001.jpg";

	private static final int PHOTOS_FROM_IMAGE = 1;
	private static final int PHOTOS_RESULt_HANDLE = 2;
	private static final int PHOTOS_FROM_CAMERA = 3;



	private RelativeLayout bottom;
	/**
	 * Static visibility flag: set in onResume and cleared before each finish() call in this class.
	 */
	public static boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(SpaceActivity.getLayoutId(R.layout.myalbumupload));
		// The camera target path is set before the camera starts, so it is restored here in case
		// the activity was recreated while the camera was in front.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		Intent intent = getIntent();
		userInfo = (MyBasicInfo) intent.getSerializableExtra("userInfo");
		if (userInfo != null) {
			uid = userInfo.getId();
		}
		// Defaults to 0, so an intent without this extra opens the camera.
		phototype = intent.getIntExtra("phototype", 0);
		photo = (ImageView) findViewById(R.id.photo);
		cancelBtn = (Button) findViewById(R.id.returnButton);
		cancelBtn.setTypeface(getTypeFace());
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(this);
		uploadBtn = (Button) findViewById(R.id.startuploadBtn);
		uploadBtn.setTypeface(getTypeFace());
		uploadBtn.setText("上传");
		uploadBtn.setOnClickListener(this);
		editBtn = (Button) findViewById(R.id.mau_edit_img);
		editBtn.setTypeface(getTypeFace());
		editBtn.setText("编辑");
		editBtn.setOnClickListener(this);
		bottom = (RelativeLayout) findViewById(R.id.album_bottom);
		AdminData.context = this;
		// The handler passed here is the one whose handleMessage shows network errors, upgrade
		// results and server text.
		myAlbumDC = new MyAlbumDC(this, handler, AdminData.loginUserID);
		// Points at the same temp path that saveImg writes, so deletTempFile removes exactly that
		// copy.
		out = new File(tempFileString);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.updateNotify(this, MyPhotoUploadActivity.class);
		isShow = true;

		try {
			// Waits 100 ms on the UI thread, then opens the source chosen by phototype; after any
			// result isFromAlbum is false and this block is skipped.
			if (isFromAlbum) {
				Thread.sleep(100);
				getImage(phototype);

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Path of the selected image, normally the temp copy made by saveImg; read by the size check
	 * and by the edit button, and null if the copy failed.
	 */
	String path;
	/**
	 * Set to 1 when the crop editor is started, so a cancelled crop does not take the early-return
	 * branch below.
	 */
	int flag = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isFromAlbum = false;
		bottom.setVisibility(View.VISIBLE);
		try {
			// resultCode 0 is RESULT_CANCELED: a cancelled camera or gallery pick deletes the temp
			// copy and returns to the album, while a cancelled crop falls through and, not being
			// RESULT_OK, leaves the current preview.
			if (resultCode == 0 && flag != 1) {
				flag = 0;
				deletTempFile();
				back();
				return;
			}
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case PHOTOS_FROM_IMAGE:
					// 从相册中获取照片
					seletedUri = data.getData();

					ContentResolver cr = this.getContentResolver();

					// The gallery Uri is resolved to a file path through its "_data" column; when
					// the query yields no row, the Uri's own path is used instead.
					Cursor cursor = cr.query(seletedUri, null, null, null,
							null);
					if (cursor != null && cursor.moveToFirst()) {
						path = cursor.getString(cursor
								.getColumnIndex("_data"));
					} else {
						path = seletedUri.getPath();
					}
					if (cursor != null) {
						cursor.close();
					}

					// RGB_565 uses 2 bytes per pixel instead of 4; getSampleSize returns 0 for
					// images smaller than 320x480, and then the full-size decode branch is taken.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = getSampleSize(path);
					if (options.inSampleSize > 0) {
						image = BitmapFactory.decodeFile(path, options);
					} else {
						image = BitmapFactory.decodeFile(path);
					}
					photo.setImageBitmap(image);
					// Replaces the source path with the temp copy, or with null when the copy
					// fails.
					path = saveImg(path);
					break;
				case PHOTOS_RESULt_HANDLE:
					// curr is the file the crop editor wrote into; it is copied to the temp file
					// first and the preview is decoded from that copy.
					path = saveImg(curr);
					options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = getSampleSize(path);
					if (options.inSampleSize > 0) {
						image = BitmapFactory.decodeFile(path, options);
					} else {
						image = BitmapFactory.decodeFile(path);
					}
					photo.setImageBitmap(image);
					break;
				case PHOTOS_FROM_CAMERA:

					// imagePath is the MediaStore file registered before the camera was launched,
					// where the camera wrote its picture.
					options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = getSampleSize(imagePath);
					if (options.inSampleSize > 0) {
						image = BitmapFactory
								.decodeFile(imagePath, options);
					} else {
						image = BitmapFactory.decodeFile(imagePath);
					}
					photo.setImageBitmap(image);
					path = saveImg(imagePath);
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.freeImages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.returnButton:
			back();
			break;
		case R.id.mau_edit_img:
			if (!Utils.showNoSC(MyPhotoUploadActivity.this)) {
				flag = 1;
				startPhotoZoom(path);
			} else {
				isShow = false;
				finish();
				
			}
			break;
		case R.id.startuploadBtn:
			if (image != null) {
				String path = this.path;
				long lengh = 0;
				File file = new File(path);
				if (file.exists()) {
					lengh = file.length();
				}
				// 判断本次上传空间 判断是否超出规定增加的内存
				if (MyAlbumActivity.usedsize + lengh > MyAlbumActivity.albumsize) {
					String totle = Utils
							.BToM(MyAlbumActivity.albumsize);
					String curr = Utils.BToM(MyAlbumActivity.usedsize
							+ lengh);

					float totleF = Float.parseFloat(totle);
					float currF = Float.parseFloat(curr);
					// When both figures format to the same number, 0.1 is added so the message
					// shows usage above the total; a float string with more than two decimals,
					// such as "2.3000002", is cut to one decimal, giving "2.3".
					if (totleF == currF) {
						currF += 0.1F;
						curr = currF + "";
						if (curr.contains(".")
								&& curr.split("\\.")[1].length() > 2) {
							curr = curr.split("\\.")[0] + "."
									+ curr.split("\\.")[1]
											.substring(0, 1);
						}
					}
					showAlertDialog("您的相册当前空间为" + totle + "兆，将使用" + curr
							+ "兆，剩余空间不足，是否进行升级？");
				} else {
					upload();
				}
			} else {
				Toast.makeText(MyPhotoUploadActivity.this, "您还没选择图片，请选择图片!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

    TlcyDialog selectDialog;
    /**
     * Dismisses any upgrade prompt still showing before building a new one; the positive button
     * opens the fee list through myAlbumDC only when MyAlbumActivity has a non-empty list, and the
     * second button has no listener.
     */
    public void showAlertDialog(String msg) {
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
        }
        selectDialog = new TlcyDialog(this);
        selectDialog.setTitleText(getString(R.string.hint));
        selectDialog.setMessageText(msg);
        selectDialog.setPositiveMethod(getString(R.string.OK_Txt), getString(R.string.CANCEL_Txt), new TlcyDialog.TlcyDialogListener() {
            public void onClick() {
                if (MyAlbumActivity.feeListArray != null && MyAlbumActivity.feeListArray.size() > 0)
                    myAlbumDC.showSelectAudio(MyAlbumActivity.feeListArray);
            }
        }, null);
        selectDialog.show();
    }
    public void showTipDialog(String msg) {
        TlcyDialog dialog = new TlcyDialog(this);
        dialog.setTitleText("提示");
        dialog.setMessageText(msg);
        // Null label and listener give a single OK button with no extra action.
        dialog.setOnlyOkPositiveMethod(null, null);
        dialog.show();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key, so no key reaches the default handling; only back does
		// anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	/**
	 * 获得图片
	 */
	public void getImage(int type) {
		// 存储卡不可用时弹出提示对话框
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			new AlertDialog.Builder(this)
					.setTitle((getString(R.string.hint)))
					.setMessage((getString(R.string.unableToGetResource)))
					.setNegativeButton((getString(R.string.OK_Txt)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									isShow = false;
									MyPhotoUploadActivity.this.finish();
								}
							}).show();
			return;
		}
		switch (type) {
		// Camera: inserts a MediaStore image row titled with the current timestamp, resolves its
		// file path into imagePath for onActivityResult, and passes the row's Uri as EXTRA_OUTPUT
		// so the camera writes there.
		case 0: {
			new Thread(new Runnable() {
				@Override
				public void run() {
					/*
					 * 从相机获取照片
					 */
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					SimpleDateFormat timeStampFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String filename = timeStampFormat
							.format(new Date());
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, filename);
					Uri photoUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
					imagePath = getRealPathFromURI(photoUri, getContentResolver());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intent, PHOTOS_FROM_CAMERA);
				}
			}).start();
			break;
		}
		case 1: {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						/*
						 * 从相册获取图片
						 */
						try {
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT, null);
							intent.setType("image/*");
							startActivityForResult(intent, PHOTOS_FROM_IMAGE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			break;
		}

		}
	}

	/**
	 * Recycling frees the bitmap's pixel memory; the field is nulled so later code does not draw a
	 * recycled bitmap.
	 */
	public void freeImages() {
		try {
			if (image != null) {
				image.recycle();
				image = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片
	 */
	private String saveImg(String path) {
		// Returns the temp path after copying, the given path unchanged when it is null or already
		// the temp file, and null when the source file is missing or any step throws.
		String curPath = path;
		FileOutputStream out = null;
		FileInputStream in = null;
		try {
			if (path != null && !path.equals(tempFileString)) {
				File file = new File(tempFileString);
				File oFile = new File(path);

				File dir = new File(Configs.tlcyTeanCachePath);
				if (!dir.exists())
					dir.mkdirs();

				// An existing temp file is deleted and recreated so the copy starts from an empty
				// file.
				if (file.exists()) {
					file.delete();
					file.createNewFile();
				}

				if (!oFile.exists()) {
					Toast.makeText(this, "无效的图片路径..", Toast.LENGTH_SHORT)
							.show();
					return null;
				}

				out = new FileOutputStream(file);
				in = new FileInputStream(oFile);
				// The whole content returned by Utils.getData for the source stream is written in
				// one call.
				out.write(Utils.getData(in));
				out.flush();
				curPath = file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
			curPath = null;
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return curPath;
	}

	/**
	 * 编辑图片
	 */
	public void startPhotoZoom(String path) {
		// Copies the image to a new time-stamped cache file and gives the crop editor that file as
		// both input and output, so the cropped result lands in curr for the PHOTOS_RESULt_HANDLE
		// case; if no editor is installed the exception is printed and nothing opens.
		if (path == null || path.trim().equals("")) {
			Toast.makeText(this, "无效的图片路径..", Toast.LENGTH_SHORT).show();
			return;
		}
		curr = Configs.tlcyTeanCachePath + "temp"
				+ System.currentTimeMillis() + ".jpg";

		Utils.copyFileToFile(path, curr);
		Uri uri = Uri.fromFile(new File(curr));
		// 打开系统的编辑程序
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", uri);
		try {
			startActivityForResult(intent, PHOTOS_RESULt_HANDLE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void upload() {
		// onPreExecute builds the request with the user id on the UI thread, doInBackground sends
		// the bitmap, and onPostExecute cleans up and reports: 200 means success, -1 means no
		// image, and anything else, including 0 after an exception, means failure.
		upload = new AsyncTask<String, String, Integer>() {

			ParamMyPhoto parammyphoto = null;
			CommandEngine httpCmd = null;

			@Override
			protected void onPreExecute() {
				showProgressDialog();
				parammyphoto = new ParamMyPhoto();
				parammyphoto.setUid(uid);
				try {
					httpCmd = new CommandEngine(1511,
							parammyphoto, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected Integer doInBackground(String... arg0) {
				int ret = 0;
				try {
					if (image != null) {
						String pathString = ImageUtils.uploadImage(image);
						parammyphoto.setImage(pathString);
						parammyphoto.setfilelen(CommandEngine.FileLenStr);
						ret = httpCmd.sendForPhotos();
					} else {
						ret = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (image != null) {
					photo.setImageBitmap(null);
					image.recycle();
					image = null;
				}
				deletTempFile();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				// FLAG_isUpdateAlbume is set to true after back(), because back() clears it.
				if (result == 200) {
					deletTempFile();
					back();
					Toast.makeText(MyPhotoUploadActivity.this,
							 "图片上传成功，管理员会审核您的图片，若不符合交友规则会直接删除哦!", Toast.LENGTH_LONG).show();
					MyAlbumActivity.FLAG_isUpdateAlbume = true;
				} else {
					if (result == -1) {
						Toast.makeText(MyPhotoUploadActivity.this,
								"您还没选择图片，请选择图片!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyPhotoUploadActivity.this,
								"图片上传失败,请重新上传！", Toast.LENGTH_SHORT).show();
						MyAlbumActivity.FLAG_isUpdateAlbume = false;
					}
					back();
				}
			}
		};
		upload.execute();
	}

	private File out;

	/**
	 * The dialog is created once and reused; its cancel listener is set on every show and cancels
	 * the upload task with interruption.
	 */
	public void showProgressDialog() {
		if (null == progress) {
			progress = new ProgressDialog(this);
			progress.setMessage(getResources().getString(
					R.string.serverLoading));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
		}
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					progress.dismiss();
					if (upload != null) {
						upload.cancel(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		progress.show();
	}

	public void showMessageDialog(String message) {
		TlcyDialog dialog = new TlcyDialog(MyPhotoUploadActivity.this);
		dialog.setTitleText(getString(R.string.hint));
		dialog.setMessageText(message);
		// The OK button only closes the dialog; its listener does nothing.
		dialog.setOnlyOkPositiveMethod("确定", new TlcyDialog.TlcyDialogListener() {

			@Override
			public void onClick() {
			}

		});
		dialog.show();
	}
	/**
	 * Threshold for compressFile, which uses one extra sample step per 400,000 bytes of file size.
	 */
	private static final int STANDARD_FILE_SIZE = 400000;
	/**
	 * Target box for getSampleSize: the decode step is the larger of width/320 and height/480.
	 */
	private final int PICW = 320;
	private final int PICH = 480;
	Uri seletedUri;
	private String curr;
	private int phototype;// 0为拍照,1为本地相册获取

	/**
	 * Requires userInfo to be non-null, since its id is read here; clears the album update flag,
	 * reopens the album with a slide animation and finishes.
	 */
	public void back() {
		MyAlbumActivity.FLAG_isUpdateAlbume = false;
		Intent intent = new Intent(this, MyAlbumActivity.class);
		intent.putExtra("userInfo", userInfo);
		intent.putExtra("loginid", userInfo.getId());
		startActivity(intent);
		overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
		isShow = false;
		finish();
	}

	/**
	 * Decodes on a background thread with a sample factor of filesize / 400000 truncated, e.g.
	 * 1,200,000 bytes gives 3; files under 400,000 bytes are decoded at full size, and the preview
	 * is set afterwards on the UI thread.
	 */
	public void compressFile(long filesize, String filepath) {
		AsyncTask<String, String, Bitmap> compressFile = new AsyncTask<String, String, Bitmap>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Bitmap doInBackground(String... arg0) {
				if (filesize >= STANDARD_FILE_SIZE) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					int be = (int) (filesize / (float) STANDARD_FILE_SIZE);
					if (be <= 0) {
						be = 1;
					}
					options.inSampleSize = be;// 设置缩放比例
					image = BitmapFactory.decodeFile(filepath, options);
				} else {
					image = BitmapFactory.decodeFile(filepath);
				}
				return image;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				photo.setImageBitmap(image);
			}
		};
		compressFile.execute();
	}
	String imagePath = null;

	/**
	 * The list position is passed straight to getImage, so item 0 opens the camera and item 1 the
	 * gallery, matching its switch; the negative button finishes the activity.
	 */
	public void showImageSelectedDiaolog() {

		android.view.ContextThemeWrapper context = new android.view.ContextThemeWrapper(
				this, android.R.style.Theme_Light);
		String[] SOURCE_ITEMS = new String[] {
				(String) getString(R.string.takePhotos),
				(String) getString(R.string.storage_image) };
		cancelText = (String) getString(R.string.CANCEL_Txt);
		ListAdapter adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, SOURCE_ITEMS);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle((getString(R.string.image_select_title)));
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getImage(which);
					}
				});

		builder.setNegativeButton(cancelText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isShow = false;
						MyPhotoUploadActivity.this.finish();
					}
				});

		// Consumes every key while the dialog is open; back and key code 73 dismiss it without
		// finishing the activity.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == 73) {
					dialog.dismiss();
				}
				return true;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Single-button dialog whose OK returns to the album through back().
	 */
	public void showTip(String msg) {
		TlcyDialog dialog = new TlcyDialog(this);
		dialog.setTitle(R.string.hint);
		dialog.setMessageText(msg);
		dialog.setOnlyOkPositiveMethod(
				getString(R.string.OK_Txt),
				new TlcyDialog.TlcyDialogListener() {
					@Override
					public void onClick() {
						back();
					}
				});
		dialog.show();
	}

	/**
	 * Deletes the temp copy if it exists; errors are only printed.
	 */
	public void deletTempFile() {
		try {
			File f = new File(out.getPath());
			if(f.exists()){
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the DATA column of the first row returned for the Uri, which for MediaStore images is
	 * the file path on storage.
	 */
	public static String getRealPathFromURI(Uri contentUri,
			ContentResolver contentResolver) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = contentResolver.query(contentUri, proj, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * Only the bounds are decoded, so no pixels are allocated; e.g. 2000x1000 gives 2000/320 = 6
	 * and 1000/480 = 2, so 6 is returned, while 300x400 gives 0 and callers then decode at full
	 * size.
	 */
	public int getSampleSize(String path) {
		// 加载大图问题
		BitmapFactory.Options bmfoptions = new BitmapFactory.Options();
		//避免加载过程OOM
		bmfoptions.inSampleSize = 1;
		bmfoptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmfoptions);
		int wr = bmfoptions.outWidth / PICW;
		int hr = bmfoptions.outHeight / PICH;
		return wr <= hr ? hr : wr;
	}

	public Typeface getTypeFace() {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(this.getAssets(),
					"fonts/Ralnenix.ttf");
		}
		return typeface;
	}
	/**
	 * Receives results from MyAlbumDC on the UI thread: 3 shows a network error and goes back, 1
	 * parses an upgrade reply and stores the new balance and album size so the next quota check
	 * uses it, and 0 shows the reply's "text" field as a toast.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 无网络
			case 3: {
				Toast.makeText(MyPhotoUploadActivity.this,
						"网络异常，请检查您的手机网络是否正常或者稍后重试！", Toast.LENGTH_LONG)
						.show();
				back();
			}
				break;
			// 升级
			case 1: {
				String text = (String) msg.obj;
				Json json = new Json(text);
                Configs.coin = Integer.parseInt(json.getString("total"));
                showTipDialog("您的本次升级成功，当前账户余额为"+ Configs.coin +"天籁点.");
                MyAlbumActivity.albumsize = json.getInt("albumsize");
			}
				break;
			case 0: {
				String text = (String) msg.obj;
				Json j = new Json(text);
				String j_text = j.getString("text");
				Toast.makeText(MyPhotoUploadActivity.this, j_text,
						Toast.LENGTH_LONG).show();
			}

			}

		};
	};
}
