/*
 * Composes a new mood or edits an existing one (displayMode 0 or 1), with text, expressions, an
 * attached music list and an optional picture. setMode must run before initDC, because initDC
 * prefills the view from moodDetail only in mode 1. onClicked handles leave confirmation, submit
 * and the insert pickers. submit's AsyncTask uploads a newly picked image, serializes audioList to
 * JSON and sends command 115; status 200 posts 61460, which handleMessage turns into a toast and a
 * back step. State is also shared through static fields: ImageUtils.isNewInsert, isFromPlayer and
 * position.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.common.ImageUtils;
import com.ralnenix.data.Mood;
import com.ralnenix.dc.ExpressionEditText;
import com.ralnenix.dc.MoodEditDC;
import com.ralnenix.dc.RecentContentDC;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamEditMood;
import com.ralnenix.model.AudioModel;
import com.ralnenix.player.PlayApplication;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加新心情 修改已有心情
 */
public class MoodEditManager extends CommonManager {
	private ExpressionEditText	description;
	private int				displayMode	= 0;																//0为新生成发表心情 1为编辑心情
	/**
	 * Baseline music list that isChange compares audioList against in edit mode.
	 */
	public ArrayList<AudioModel>	tempAudioList;
	/**
	 * Baseline whose description isChange compares the edited text against.
	 */
	private Mood				tempMood;
	private MoodViewManager		handlerMoodView;
	private Mood				moodDetail;
	private String				messageString	= "";
	/*
	 * 是否从播放界面进入
	 */
	public static boolean		isFromPlayer	= false;
	/**
	 * Static; it is saved when the expression picker opens, and both insertExpression overloads
	 * insert there.
	 */
	private static int			position		= 0;					//记录光标位置
	private TextView			moodeditdcount;
	MoodMusicManager			moodMusicManager;
	public ArrayList<AudioModel>	audioList;
	private MoodEditDC			moodDC;
	private CommandEngine		httpCmd;
	/**
	 * Set only when the mood being edited had an image. It counts as a change in isChange and
	 * makes submit send a null imgUrl.
	 */
	private boolean				imageDeleted	= false;

	public MoodEditManager(Context context) {
		super(context);

		audioList = new ArrayList<AudioModel>();
		moodMusicManager = null;
		// isNewInsert is static, so it is reset here; otherwise a picture picked in an earlier
		// editor would count as new.
		ImageUtils.isNewInsert = false;

	}

	/**
	 * Mode 1 requires hdlr to be a MoodViewManager. moodDetail and tempMood are then the viewer's
	 * own moodData object. When the viewer has a list, tempAudioList is that list and audioList
	 * starts as a copy of it.
	 */
	public void setMode(int mode, Handler hdlr) {
		displayMode = mode;
		if (1 == mode) {
			handlerMoodView = (MoodViewManager) hdlr;
			moodDetail = handlerMoodView.moodData;

			audioList = handlerMoodView.audioList == null ? audioList
					: new ArrayList<AudioModel>(handlerMoodView.audioList);
			tempMood = handlerMoodView.moodData;
			tempAudioList = handlerMoodView.audioList == null ? new ArrayList<AudioModel>()
					: handlerMoodView.audioList;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Posted by submit's onPostExecute when the send returns 200.
		if (msg.what == 61460) {
			httpCmd = null;
			if (isFromPlayer) {
				back();
				Toast.makeText(context, "分享成功！", Toast.LENGTH_SHORT)
						.show();
			}
			else {
				Toast.makeText(
						context,
						context.getString(R.string.editSuccessMsg),
						Toast.LENGTH_SHORT).show();
				// In edit mode the viewer is told through 61462 before the parent's update type is
				// set and audioList is emptied.
				if (1 == displayMode) {
					Message m = new Message();
					m.what = 61462;
					handlerMoodView.sendMessage(m);
				}
				getParentManager().setUpdateType(8);
				if (audioList != null) {
					audioList.clear();
				}
				back();
			}
		}
		else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
			showAlertDialog((context.getResources().getString(R.string.networkerror)));
		}
		else if (msg.what == 61461) {
			showAlertDialog((context.getResources().getString(R.string.unknowError)));
		}

		else if (msg.what == 61463) {
			// Shows the messageString field, which rightButton sets before posting 61463.
			Toast.makeText(context, messageString, Toast.LENGTH_SHORT).show();
		}
		else if (msg.what == 61457) {// 插入音乐
			AudioModel audio = (AudioModel) msg.obj;
			insertMusic(audio);
		}
		else if (msg.what == 61459) {// 插入表情
			@SuppressWarnings("unchecked")
			HashMap<String, Object> expression = (HashMap<String, Object>) msg.getData()
					.get("common");
			insertExpression(expression);
		}
		else if (61474 == msg.what) {
			insertExpression();
		}
	}

	/**
	 * Stores the given list by reference, not as a copy. Null or empty switches the view to its
	 * no-music state.
	 */
	public void onInsertMusic(ArrayList<AudioModel> list) {
		audioList = list;
		if (audioList != null && audioList.size() > 0) {
			moodDC.onMusicSeted();
		}
		else {
			moodDC.onMusicSetNull();
		}
	}

	@Override
	public void initDC() {
		moodDC = new MoodEditDC(
				context,
				SpaceActivity.getLayoutId(R.layout.mood_edit),
				this);
		description = (ExpressionEditText) moodDC.findViewById(R.id.moodeditdescription);
		moodeditdcount = (TextView) moodDC.findViewById(R.id.moodeditdcount);
		if (1 == displayMode) {
			moodDC.onEdit(moodDetail);
		}
		// All three callbacks recount, so the counter follows every edit.
		TextWatcher joinFitWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				textCountSet();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textCountSet();
			}

			@Override
			public void afterTextChanged(Editable s) {

				textCountSet();
			}
		};

		description.addTextChangedListener(joinFitWatcher);
		textCountSet();
	}

	private void textCountSet() {
		String t = description.getText().toString();
		int count = t.length();
		// The label only changes at 140 characters or fewer. If a paste takes the text from 130 to
		// 150 characters, it keeps showing "130/140".
		if (count <= 140) {
			moodeditdcount.setText(new StringBuilder(String.valueOf(String.valueOf(count))).append("/140")
					.toString());
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void showDC() {
		enterDC(moodDC);
	}

	@Override
	public void onClicked(int id) {
		switch (id) {
			case R.id.leftButton:
				if (isChange()) {
					showBackTipDialog("您编辑的内容还未提交，您确定要离开吗？");
				}
				else {
					back();
				}
				LogInfo.LogOut("--------------------------------------------------------");
				LogInfo.LogOut("RecentContentDC.FocusIndex = " + RecentContentDC.FocusIndex);
				break;
			case R.id.homebtn:
				SpaceActivity.application.quit();
				break;
			case R.id.rightButton:
				// Counts bytes of the trimmed text, so whitespace-only input counts as empty and
				// triggers the 61463 toast instead of submitting.
				int length = moodDC.descriptionEt.getText()
						.toString()
						.trim()
						.getBytes().length;
				RecentContentDC.FocusIndex = 0;
				if (length == 0) {
					messageString = context.getResources()
							.getString(R.string.NoExplaintionAlert);
					sendEmptyMessage(61463);
				}
				else {
					showLoading();
					submit();
				}

				break;
			case R.id.insertExpression:
				if (description.isFocused()) {
					// Below 137 characters the picker opens: at 136 it opens, at 137 the limit
					// toast shows. The cursor position is saved first for the later insert.
					if (moodDC.descriptionEt.getEditableText().length() < 137) {
						ExpressionManager expression = new ExpressionManager(
								context,
								this);
						position = moodDC.descriptionEt.getSelectionStart();
						expression.initData();
						expression.initDC();
						expression.showDC();
					}
					else {
						Toast.makeText(context, "达到限制字符个数", Toast.LENGTH_SHORT)
								.show();
					}
				}
				else {
					Toast.makeText(
							context,
							context.getString(R.string.noInsertPositionAlert),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.insertMusic:
				// One MoodMusicManager is reused across clicks.
				if (moodMusicManager == null) {
					moodMusicManager = new MoodMusicManager(context, this);
				}
				moodMusicManager.initDC();
				moodMusicManager.initData();
				moodMusicManager.showDC();
				break;
			case R.id.insertPic:
				Intent intent = new Intent();
				// The image activity is configured through static ImageUtils setters before it
				// starts, and moodDC receives the picked image as imageInterface.
				intent.setClass(context, ImageUtils.class);
				ImageUtils.setImageViewData(moodDC.imageUrl);
				ImageUtils.setTakeMethod(ImageUtils.TakeMethod.GALLERY_ONLY);
				ImageUtils.setCustomHeight(400);
				ImageUtils.setCustomWidth(400);
				ImageUtils.imageInterface = moodDC;
				context.startActivity(intent);
				break;
			case R.id.insertedImageDele:
				// In edit mode this marks moodDetail.imageUrl as removed, so submit sends no imgUrl.
				ImageUtils.isNewInsert = false;
				if (moodDetail != null) {
					imageDeleted = moodDetail.imageUrl != null;
				}
				break;

			default:
				break;
		}

	}

	@Override
	public void onLoadingCancel() {
		try {
			// Exceptions from cancelling are ignored.
			if (sumit != null) {
				sumit.cancel(true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Latest submit task, kept so that onLoadingCancel can cancel it.
	 */
	AsyncTask<String, String, Integer>	sumit;

	public void submit() {
		sumit = new AsyncTask<String, String, Integer>() {
			ParamEditMood	param	= null;

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread. Edit mode carries moodid and keeps the old imageUrl
				// unless it was deleted.
				if (1 == displayMode) {
					param = new ParamEditMood(true);
					LogInfo.LogOut("-param.imgUrl=" + param.imgUrl);
					param.moodid = moodDetail.moodID;
					param.imgUrl = imageDeleted ? null : moodDetail.imageUrl;
					LogInfo.LogOut("-2-");
				}
				else {
					param = new ParamEditMood(false);
					LogInfo.LogOut("-3-");
				}
				httpCmd = null;
				// If the constructor throws, httpCmd stays null; sendSync then throws, that is
				// caught, and status 0 ends in the unknown-error dialog.
				try {
					httpCmd = new CommandEngine(
							115,
							param,
							null,
							MoodEditManager.this);
				} catch (Exception e) {
				}
			}

			@Override
			protected Integer doInBackground(String... uri) {
				int status = 0;
				String imgUrlNew = null;
				LogInfo.LogOut("-1------ImageUtils.isNewInsert = " + ImageUtils.isNewInsert);
				// A new picture is uploaded synchronously here. Its URL replaces param.imgUrl
				// below; without a drawable or a returned URL, the earlier imgUrl is kept.
				if (ImageUtils.isNewInsert) {
					Bitmap bitmap = null;
					BitmapDrawable drawable = (BitmapDrawable) (moodDC.imageUrl.getDrawable());
					if (drawable != null) {
						bitmap = drawable.getBitmap();
					}

					if (bitmap != null) {
						imgUrlNew = ImageUtils.uploadImage(bitmap);
					}
					LogInfo.LogOut("-1-");

				}
				param.uid = AdminData.loginUserID;
				param.content = description.getExpressionText();
				param.title = "";
				// Each track becomes one JSON object with id, name, artist, album and mvsize as
				// strings; two tracks give a two-element array. musicInfo stays unset when the
				// list is empty.
				if (audioList != null && audioList.size() > 0) {
					LogInfo.LogOut("-4-");
					JSONArray array = new JSONArray();
					for (AudioModel tmpAudio : audioList) {
						HashMap<String, String> obj = new HashMap<String, String>();
						obj.put("id", tmpAudio.id);
						obj.put("name", tmpAudio.name);
						obj.put("artist", tmpAudio.artist);
						obj.put("album", tmpAudio.album);
						obj.put("mvsize", String.valueOf(tmpAudio.mvSize));
						array.put(new JSONObject(obj));
					}
					param.musicInfo = array.toString();
				}
				if (imgUrlNew != null) {
					LogInfo.LogOut("-5-");
					param.imgUrl = imgUrlNew;
				}
				try {
					status = httpCmd.sendSync();

				} catch (Exception e) {
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer result) {
				hideLoading();
				// A local variable, so the field that message 61463 shows is left untouched.
				String messageString = null;
				// Besides 404, 500 and 301, any status goes to unknown error, including 0 from a
				// failed send.
				if (result != 200) {
					if (result == 404)
						messageString = context.getResources()
								.getString(R.string.httpAddressError);
					else if (result == 500)
						messageString = context.getResources()
								.getString(R.string.httpServerError);
					else if (result == 301)
						messageString = context.getResources()
								.getString(R.string.networkerror);
					else
						messageString = context.getResources()
								.getString(R.string.unknowError);

					final TlcyTipDialog builder = new TlcyTipDialog(
							moodDC,
							context);
					builder.setTitleText(context.getString(R.string.userTip));
					builder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt));
					builder.setMessageText(messageString);
					if (!builder.isShowing()) {
						builder.show();
					}
				}
				else {
					sendEmptyMessage(61460);
				}
			}
		};

		sumit.execute();
	}

	/**
	 * 插入表情到mood
	 */
	public void insertExpression() {
		// Inserts at the static position saved when the picker was opened.
		description.insertExpression(position);
	}

	public void insertExpression(HashMap<String, Object> expression) {
		description.insertExpression(expression, position);
	}

	public void insertMusic(AudioModel audio) {
		description.insertMusic(audio, 0, 0);
	}

	/**
	 * Parses one track and replaces the whole audioList with it; mvSize stays at its default.
	 */
	public void initMusicInfo(String result) {
		Json obj = new Json(result);
		AudioModel audio = new AudioModel();
		audio.id = obj.getString("id");
		audio.name = obj.getString("name");
		audio.album = obj.getString("album");
		audio.artist = obj.getString("artist");
		audioList.clear();
		audioList.add(audio);
		moodDC.onMusicSeted();
	}

	@Override
	public void back() {
		// State is reset first on both paths. From the player, it stores activitystack 0, reopens
		// PlayApplication, empties dcEngine and finishes SpaceActivity.
		clearStatus();
		if (isFromPlayer) {
			context.getSharedPreferences("TlPrefsFile", Context.MODE_PRIVATE)
					.edit()
					.putInt("activitystack", 0)
					.commit();
			Intent intent = new Intent(
					SpaceActivity.application,
					PlayApplication.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
			SpaceActivity.dcEngine.removeAll();
			SpaceActivity.application.finish();
			SpaceActivity.application.overridePendingTransition(
					R.anim.slideinleft,
					R.anim.slideoutright);
		}
		else {
			super.back();
		}
	}

	/**
	 * 显示一个dialog
	 */
	public void showShareDialog(String message) {
		// Closes any dialog still showing before the field is replaced.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new TlcyDialog(context);
		dialog.setTitleText(context.getString(R.string.hint));
		dialog.setMessageText(message);
		dialog.setOnlyOkPositiveMethod(
				context.getString(R.string.OK_Txt),
				new TlcyDialog.TlcyDialogListener() {

					@Override
					public void onClick() {
						if (isFromPlayer) {
							back();
						}
					}
				});
		dialog.show();
	}

	/**
	 * Mode 0 counts any non-blank text, music or new image. Mode 1 compares the untrimmed text
	 * exactly, then the music lists by null, size and contains, then the image flags. Other modes
	 * check the new-image flag only.
	 */
	public boolean isChange() {
		if (displayMode == 0) {
			if ((description.getText().toString().trim().length() > 0)
					|| (audioList != null && audioList.size() > 0)
					|| (ImageUtils.isNewInsert)) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (1 == displayMode) {
			Log.e("MoodEditManager", (description.getText() + ":" + tempMood.description));
			if (!description.getText()
					.toString()
					.equals(tempMood.description)) {
				return true;
			}
			else if ((tempAudioList != null && tempAudioList.size() > 0)
					&& audioList == null) {
				return true;
			}
			else if ((tempAudioList == null && audioList != null && audioList.size() > 0)) {
				return true;
			}
			else if ((tempAudioList != null && audioList != null && audioList.size() != tempAudioList.size())) {
				return true;
			}
			else {
				if ((tempAudioList != null && audioList != null && audioList.size() == tempAudioList.size())
						&& audioList.size() > 0) {
					// Membership only, so the same tracks in another order count as unchanged.
					for (AudioModel audio : tempAudioList) {
						if (!audioList.contains(audio)) {
							return true;
						}
					}
					return ImageUtils.isNewInsert || imageDeleted;
				}
			}
			return ImageUtils.isNewInsert || imageDeleted;
		}
		return ImageUtils.isNewInsert;
	}

	/**
	 * 显示一个backdialog
	 */
	public void showBackTipDialog(String message) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new TlcyDialog(context);
		dialog.setTitleText(context.getString(R.string.hint));
		dialog.setMessageText(message);
		dialog.setPositiveMethod("确定", "取消", new TlcyDialog.TlcyDialogListener() {

			@Override
			public void onClick() {
				back();
			}
		}, null);
		dialog.show();
	}

	public void clearStatus() {
		// Empties whichever list audioList references at this point. After onInsertMusic that is
		// the caller's list.
		description.setText("");
		if (audioList != null) {
			audioList.clear();
		}
		ImageUtils.isNewInsert = false;
		if (1 == displayMode) {
			// tempMood is the viewer's moodData object, so only the reference is dropped here.
			tempMood = null;
			tempAudioList = null;
		}
	}
}
