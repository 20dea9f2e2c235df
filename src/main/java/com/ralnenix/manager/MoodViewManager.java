/*
 * Shows one mood post and handles its actions: viewing, commenting, reprinting, deleting, editing,
 * and picking attached songs to play or download. Data arrives either from a network request sent
 * by sendHttpCmd or handed in directly through initDataNotNet, which posts a message to this
 * manager. Both paths end in handleMessage, which stores moodData and calls OnChangeMoodInfo to
 * fill the views. Changes are reported to the caller Handler through sendCustomCmd, which also
 * marks the parent manager's update type. initDC must run before any init method or showDC,
 * because it looks up every view field; the static Me and deleteBtnPressedFlag are shared by all
 * instances and reset by each init.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.common.Constants;
import com.ralnenix.common.NetConnection;
import com.ralnenix.data.Mood;
import com.ralnenix.data.UserProfileList;
import com.ralnenix.dc.ExpressionTextView;
import com.ralnenix.dc.MoodViewDC;
import com.ralnenix.dc.MoodViewImageDC;
import com.ralnenix.dc.RecentContentDC;
import com.ralnenix.dc.Space_BaseDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.Utils;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddComment;
import com.ralnenix.engine.command.ParamBrowseMineOthersMood;
import com.ralnenix.engine.command.ParamDeleteMyMood;
import com.ralnenix.engine.command.ParamReprintMood;
import com.ralnenix.engine.command.ParamVisitMusic;
import com.ralnenix.engine.parser.MoodInfoParser;
import com.ralnenix.fake.FakeMethod;
import com.ralnenix.model.AudioModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyDialog.TlcyDialogListener;
import com.ralnenix.widget.TlcyTipDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONArray;

public class MoodViewManager extends CommonManager {

	/**
	 * Static reference to the instance most recently set up by an init method; every CommandEngine
	 * request here is given Me rather than this, so results are handled by that instance.
	 */
	public static MoodViewManager Me;
	MoodViewDC mainDC;
	MoodViewImageDC moodViewImageDC;
	/**
	 * Mood currently shown; null until the first result arrives. Each update first saves the old
	 * headUrl into headUrl and then replaces this reference.
	 */
	Mood moodData = null;
	private String currentMoodId;
	private String m_CommentTimes;
	private String m_ReprintTimes;
	private int currentMoodPosition;
	/**
	 * Set when a 61462 message triggers a reload; OnChangeMoodInfo then forwards the refreshed
	 * mood to caller once and clears it.
	 */
	private boolean contentChangeFlag;
	/**
	 * Receives every message from sendCustomCmd, so an init method must set it before any result
	 * is handled.
	 */
	private Handler caller;

	// message codes for showing data handed in without a network request
	private int JustInToViewToUpdate = 61460 + 15;
	/**
	 * One above JustInToViewToUpdate; its message carries a UserProfileList that must be converted
	 * to a Mood, not a Mood itself.
	 */
	private int MyJustInToViewToUpdate = JustInToViewToUpdate + 1;

	/**
	 * Kept so that case 119 in handleMessage can read getResult once the request finishes; each
	 * sendHttpCmd replaces it.
	 */
	private CommandEngine httpCmd;

	private ExpressionTextView m_DescriptionEtv;
	private TextView m_CommentTimesTv;
	private TextView m_ReprintTimesTv;
	private Button m_EditBtn;
	private Button m_CommentBtn;
	private Button m_DeleteBtn;
	private Button m_ReprintBtn;

	private Button m_CommentTimesBtn;
	private TextView m_ReprntFromUsrNameTv;
	private TextView m_CreateUserTv;

	private Button m_DownloadBtn;

	private ImageView ImagePic;
	private TextView UsernameTitle;
	private TextView ShareTime;
	private TextView reproducefrom;
	private LinearLayout replayout;

	/**
	 * Static, so one pending-delete state is shared by every instance. It is set only when the
	 * delete dialog is confirmed and cleared on cancel, on back, on a network error, on showDC and
	 * on each init.
	 */
	public static boolean deleteBtnPressedFlag = false;
	/**
	 * arg1 value that the back button posts to this manager when a delete is still pending, so the
	 * caller hears about the delete before the view closes.
	 */
	public final int CMD_DELETE_BACK_MY_MOOD = 502;

	private Mood Itemmood;

	/**
	 * Bitmap of the inserted image from the last load; if the loader returned null, clicking the
	 * image retries from local storage using imgUrl.
	 */
	private Bitmap mbitmap;

	private String imgUrl;

	/**
	 * Songs whose checked flag was set, rebuilt on each play or download click and then read by
	 * the quality dialog's listener.
	 */
	ArrayList<AudioModel> tempList;
	/**
	 * Filled by getSongList on a downloadButton or editBtn click; the BtnPlay and BtnDown cases
	 * iterate it, so one of those clicks must come first.
	 */
	ArrayList<AudioModel> audioList;
	/**
	 * Head image URL of the previously shown mood, used when the new mood's headUrl is null.
	 */
	String headUrl;

	public MoodViewManager(Context c) {
		super(c);
	}

	/**
	 * Fills every view from moodData and sets which actions are offered. Name views get a click
	 * listener that opens that user's space only when the ID is not the current user's. An owner
	 * gets delete instead of reprint, and edit only for moods that are not reprints. Some
	 * ownership checks use getUserInfo().getId() and others use AdminData.loginUserID.
	 */
	private void OnChangeMoodInfo(Mood moodData) {

		TextView moodTitleTV = (TextView) mainDC.findViewById(R.id.moodTitleTv);
		moodTitleTV.setText(moodData.title);
		m_DescriptionEtv.setExpressionText(moodData.description);

		TextView extraText = (TextView) mainDC.findViewById(R.id.moodDetails);
		extraText.setText(context.getString(R.string.publishDateTxt) + ":" + moodData.createDate + "  "
				+ context.getString(R.string.browseTimes) + ":" + moodData.browseTimes
				+ context.getString(R.string.timesUnit));

		UsernameTitle.setText(moodData.userName);
		ShareTime.setText(moodData.createDate);

		((TextView) mainDC.findViewById(R.id.followTimes)).setText(moodData.reproduceTimes);
		((TextView) mainDC.findViewById(R.id.commentTimes)).setText(moodData.commentTimes);

		((TextView) mainDC.findViewById(R.id.readTimes)).setText(moodData.browseTimes);

		((TextView) mainDC.findViewById(R.id.downTimes)).setText(moodData.downTime);
		ImageLoader HeadimageLoader = new ImageLoader();
		// Falls back to the saved headUrl when this mood has none. For example, a mood converted
		// from a profile with a null head URL keeps the previous head image.
		ImagePic.setImageBitmap(HeadimageLoader.loadImg(moodData.headUrl == null ? headUrl : moodData.headUrl, ImagePic));

		m_CommentTimesTv.setText(context.getString(R.string.comment) + ":" + moodData.commentTimes
				+ context.getString(R.string.timesUnit));

		TextView reprintTxtTv = (TextView) mainDC.findViewById(R.id.reprintTxt);
		// The reprint row is hidden when the source name is empty or the source ID is null.
		// Otherwise both name views carry the source ID as a tag, which their listeners read back.
		if ("".equals(moodData.reproduceFrom) || moodData.reproduceFromID == null) {
			reprintTxtTv.setVisibility(View.GONE);
			m_ReprntFromUsrNameTv.setVisibility(View.GONE);
			replayout.setVisibility(View.GONE);
		} else {
			reprintTxtTv.setText(context.getString(R.string.reproduceFrom) + ":");
			m_ReprntFromUsrNameTv.setText(moodData.reproduceFrom + "  ");
			m_ReprntFromUsrNameTv.setTag(moodData.reproduceFromID);
			reproducefrom.setTag(moodData.reproduceFromID);
			reproducefrom.setText(moodData.reproduceFrom);
			// Only another user's name is made clickable; the current user's own name is coloured
			// white and gets no listener here.
			if (!getUserInfo().getId().equals(moodData.reproduceFromID)) {

				reproducefrom.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {
						// 进入他人的空间
						String targetUserId = (String) arg0.getTag();
						intoOtherUserSpace(targetUserId);
					}
				});

			} else {

				reproducefrom.setTextColor(context.getResources().getColor(R.color.white));
			}

			if (!getUserInfo().getId().equals(moodData.reproduceFromID)) {

				m_ReprntFromUsrNameTv.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {
						// 进入他人的空间
						String targetUserId = (String) arg0.getTag();
						intoOtherUserSpace(targetUserId);
					}
				});

			} else {

				m_ReprntFromUsrNameTv.setTextColor(context.getResources().getColor(R.color.white));
			}
		}

		m_ReprintTimesTv.setText(context.getString(R.string.reproduce) + ":" + moodData.reproduceTimes
				+ context.getString(R.string.timesUnit));

		TextView originalTxtTV = (TextView) mainDC.findViewById(R.id.originalTxt);
		originalTxtTV.setText(context.getString(R.string.originalBtnText) + ":");
		m_CreateUserTv.setText(moodData.originalName);

		m_CreateUserTv.setTag(moodData.originalID);
		// A null original ID, or one that matches the current user, gives a green name with no
		// listener; this branch also sets the comment count text to 12sp.
		if (getUserInfo().getId().equals(moodData.originalID) || moodData.originalID == null) {
			m_CreateUserTv.setTextColor(context.getResources().getColor(R.color.green));
			m_CommentTimesTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			m_CreateUserTv.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					// 进入他人的空间
					String targetUserId = (String) arg0.getTag();
					intoOtherUserSpace(targetUserId);
				}
			});
		}
		TextView shareTxtTv = (TextView) mainDC.findViewById(R.id.shareTxt);
		TextView shareNameTv = (TextView) mainDC.findViewById(R.id.shareName);
		// moodData.userID is dereferenced here and in later checks, so it must be non-null. The
		// sharer line appears only when someone else shared the mood.
		if (!moodData.userID.equals(getUserInfo().getId())) {
			shareTxtTv.setText(context.getString(R.string.shareTxt) + ":");
			shareNameTv.setText(moodData.userName);
			shareNameTv.setTag(moodData.userID);
			shareNameTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intoOtherUserSpace((String)v.getTag());
				}
			});
		}else{
			shareTxtTv.setVisibility(View.GONE);
			shareNameTv.setVisibility(View.GONE);
		}
		
		((TextView) mainDC.findViewById(R.id.followTimes)).setText(moodData.reproduceTimes);
		((TextView) mainDC.findViewById(R.id.commentTimes)).setText(moodData.commentTimes);

		m_CommentTimesBtn.setText(context.getResources().getString(R.string.comment) + "(" + moodData.commentTimes
				+ ")");
		// For other users' moods the reprint button shows the count, for example "reproduce(3)",
		// and delete is hidden. For the user's own mood, delete is shown and edit is hidden when
		// the mood is itself a reprint.
		if (!moodData.userID.equals(AdminData.loginUserID)) {
			m_ReprintBtn.setVisibility(View.VISIBLE);

			m_ReprintBtn.setText(context.getResources().getString(R.string.reproduce) + "("
					+ moodData.reproduceTimes + ")");
			m_DeleteBtn.setVisibility(View.GONE);
			m_ReprintBtn.setEnabled(true);
		} else {
			m_ReprintBtn.setVisibility(View.GONE);
			m_DeleteBtn.setVisibility(View.VISIBLE);
			if (!"".equals(moodData.reproduceFrom) && moodData.reproduceFromID != null) {
				m_EditBtn.setVisibility(View.INVISIBLE);
			} else {
				m_EditBtn.setVisibility(View.VISIBLE);
			}
		
			m_DeleteBtn.setEnabled(true);
		}

		m_CommentBtn.setEnabled(true);
		m_CommentBtn.setTextColor(context.getResources().getColor(R.color.white));

		// 图片信息混放
		String imageUrl = moodData.imageUrl;

		ImageView imgView = (ImageView) mainDC.findViewById(R.id.insertedImage);
		LogInfo.LogOut("imageUrl = " + imageUrl);
		// Loads only for a non-empty URL; otherwise imgView, mbitmap and imgUrl keep their values
		// from the previous mood.
		if (imageUrl != null && !"".equals(imageUrl)) {
			LogInfo.LogOut("----------------------------imageUrl = " + imageUrl);
			ImageLoader imageLoader = new ImageLoader();
			mbitmap = imageLoader.loadImg(imageUrl, imgView, false);
			imgUrl = imageUrl;
			imgView.setImageBitmap(mbitmap);
		}

		// getSongList parses musicInfo again on each call; the download button appears only if at
		// least one song parsed without error.
		if (getSongList().size() > 0) {
			m_DownloadBtn.setVisibility(View.VISIBLE);
		} else {
			m_DownloadBtn.setVisibility(View.GONE);
		}

		// String copies of the counters that handleMessage raises or lowers with Integer.parseInt,
		// so they must hold numeric text. After a reload the full mood is sent to caller once, and
		// for other users' moods browseTimes is sent with code 61467 on every fill.
		m_CommentTimes = moodData.commentTimes;
		m_ReprintTimes = moodData.reproduceTimes;
		if (contentChangeFlag) {
			// send to parent to update
			sendCustomCmd(61462, 2, currentMoodPosition, moodData);
			contentChangeFlag = false;
		}
		// 浏览次数＋1
		if (!moodData.userID.equals(AdminData.loginUserID))
			sendCustomCmd(61467, 2, currentMoodPosition, moodData.browseTimes);

	}

	/**
	 * Dispatches on what, and for what 61460 also on arg1. The values 119, 155, 164 and 161 are
	 * the codes this class passes to CommandEngine; CMD_DELETE_BACK_MY_MOOD is posted by the back
	 * button.
	 */
	public void handleMessage(Message msg) {

		if (msg.what == 61460) {
			switch (msg.arg1) {
			case 119:
				if (moodData != null) {

					// Saves the old head URL before moodData is replaced, for the fallback in
					// OnChangeMoodInfo.
					headUrl = moodData.headUrl;
				}
				moodData = (Mood) httpCmd.getResult();
				OnChangeMoodInfo(moodData);
				break;
			case 155:
				// Comment posted: the count goes up by one, for example "4" to "5", in three
				// views, and caller is told with 61464.
				Toast.makeText(context, "数据提交成功！", Toast.LENGTH_SHORT).show();
				// 更新评论次数
				m_CommentTimes = String.valueOf(Integer.parseInt(m_CommentTimes) + 1);
				m_CommentTimesTv.setText(context.getString(R.string.comment) + ":" + m_CommentTimes
						+ context.getString(R.string.timesUnit));
				m_CommentTimesBtn.setText(context.getResources().getString(R.string.comment) + "(" + m_CommentTimes
						+ ")");
				((TextView) mainDC.findViewById(R.id.commentTimes)).setText(m_CommentTimes);
				sendCustomCmd(61464, 2, currentMoodPosition, m_CommentTimes);
				break;
			case 156:

				// Same increment as 155, but it also writes the new count into moodData and shows
				// no toast.
				m_CommentTimes = String.valueOf(Integer.parseInt(m_CommentTimes) + 1);
				moodData.commentTimes = m_CommentTimes;
				((TextView) mainDC.findViewById(R.id.commentTimes)).setText(moodData.commentTimes);
				m_CommentTimesBtn.setText(context.getResources().getString(R.string.comment) + "(" + m_CommentTimes
						+ ")");
				((TextView) mainDC.findViewById(R.id.commentTimes)).setText(m_CommentTimes);
				sendCustomCmd(61464, 2, currentMoodPosition, m_CommentTimes);

				break;

			case 164:
				// Reprint done: the count goes up and caller is told, then FocusIndex is set to
				// the next position, for example position 2 gives 3, and the view closes.
				m_ReprintTimes = String.valueOf(Integer.parseInt(m_ReprintTimes) + 1);
				m_ReprintTimesTv.setText(context.getString(R.string.reproduce) + ":" + m_ReprintTimes
						+ context.getString(R.string.timesUnit));
				RecentContentDC.FocusIndex = 0;
				// jump to moodlist

				sendCustomCmd(61468, 2, currentMoodPosition, m_ReprintTimes);
				Toast.makeText(context, context.getString(R.string.reprintTips), Toast.LENGTH_SHORT).show();
				RecentContentDC.FocusIndex = currentMoodPosition + 1;
				this.back();
				break;
			case CMD_DELETE_BACK_MY_MOOD:
				// The back button has already called back, so this case only clears the flag and
				// tells caller with 61465.
				deleteBtnPressedFlag = false;
				sendCustomCmd(61465, 2, currentMoodPosition, null);
				break;
			// Result of the delete request. If the delete is still pending, it clears the flag,
			// tells caller, and leaves this view.
			case 161:
				if (deleteBtnPressedFlag) {
					deleteBtnPressedFlag = false;
					sendCustomCmd(61465, 2, currentMoodPosition, null);
					this.back();
				}
				break;
			}
		} else if (msg.what == 157) {

			// One comment removed, for example "5" to "4". There is no lower bound check, so "0"
			// would become "-1".
			m_CommentTimes = String.valueOf(Integer.parseInt(m_CommentTimes) - 1);
			m_CommentTimesTv.setText(context.getString(R.string.comment) + ":" + m_CommentTimes
					+ context.getString(R.string.timesUnit));
			m_CommentTimesBtn.setText(context.getResources().getString(R.string.comment) + "(" + m_CommentTimes + ")");
			((TextView) mainDC.findViewById(R.id.commentTimes)).setText(m_CommentTimes);

			sendCustomCmd(61464, 2, currentMoodPosition, m_CommentTimes);

		} else if (msg.what == 61462) {
			// Reloads from the network and marks the result to be forwarded to caller once it
			// arrives.
			sendHttpCmd();
			contentChangeFlag = true;
		} else if ( msg.what == CommandEngine.NETWORK_NOT_FOUND) {
			// All action buttons are disabled and both pending flags are cleared. A later
			// successful fill re-enables only the comment button and the reprint or delete button.
			m_EditBtn.setEnabled(false);
			m_CommentBtn.setEnabled(false);
			m_DeleteBtn.setEnabled(false);
			m_ReprintBtn.setEnabled(false);
			m_CommentTimesBtn.setEnabled(false);
			m_DownloadBtn.setEnabled(false);
			contentChangeFlag = false;
			deleteBtnPressedFlag = false;
			showAlertDialog(context.getResources().getString(R.string.networkerror));

		} else if (msg.what == 61461) {
			// Same as the network case, but deleteBtnPressedFlag is left unchanged and an
			// unknown-error alert is shown.
			m_EditBtn.setEnabled(false);
			m_CommentBtn.setEnabled(false);
			m_DeleteBtn.setEnabled(false);
			m_ReprintBtn.setEnabled(false);
			m_CommentTimesBtn.setEnabled(false);
			m_DownloadBtn.setEnabled(false);
			contentChangeFlag = false;
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		} else if (msg.what == JustInToViewToUpdate) {
			if (moodData != null) {

				headUrl = moodData.headUrl;
			}

			// Mood handed in directly by initDataNotNet, shown without any request.
			moodData = (Mood) msg.obj;
			OnChangeMoodInfo(moodData);

		} else if (msg.what == MyJustInToViewToUpdate) {

			UserProfileList ProfileData = (UserProfileList) msg.obj;
			if (moodData != null) {

				headUrl = moodData.headUrl;
			}
			// Profile entry from initDataNotNet, converted field by field before display.
			moodData = ProfileDataTomoodData(ProfileData);
			OnChangeMoodInfo(moodData);
		}
	}

	/**
	 * Copies matching fields from a profile entry into a new Mood, using getters for some and
	 * public fields for others; fields not set here keep Mood's defaults.
	 */
	private Mood ProfileDataTomoodData(UserProfileList ProfileData) {
		Mood mooddata = new Mood();
		mooddata.moodID = ProfileData.getId();
		mooddata.userID = ProfileData.getUid();
		mooddata.userName = ProfileData.getUserName();
		mooddata.title = ProfileData.getTitle();
		mooddata.description = ProfileData.getContent();
		mooddata.imageUrl = ProfileData.imageUrl;
		mooddata.createDate = ProfileData.getCreateDate();
		mooddata.browseTimes = ProfileData.getViewCount();
		mooddata.reproduceFromID = ProfileData.getSourceId();
		mooddata.reproduceFrom = ProfileData.getSourceName();
		mooddata.commentTimes = ProfileData.getCommentCount();
		mooddata.reproduceTimes = ProfileData.getReprintedCount();
		mooddata.originalID = ProfileData.getOriginalID();
		mooddata.originalName = ProfileData.getOriginalName();
		mooddata.pageCount = ProfileData.getPageCount();
		mooddata.headUrl = ProfileData.getHeadURL();
		mooddata.musicInfo = ProfileData.musicInfo;
		mooddata.downTime = ProfileData.downTime;
		mooddata.hasImage = ProfileData.hasImage;
		mooddata.hasMusic = ProfileData.hasMusic;
		return mooddata;
	}

	/**
	 * Builds the main and full-image DCs and caches the views. Until data arrives, edit is hidden,
	 * reprint is disabled, and delete is visible but disabled.
	 */
	@Override
	public void initDC() {
		mainDC = new MoodViewDC(context, SpaceActivity.getLayoutId(R.layout.mood_view), this);
		moodViewImageDC = new MoodViewImageDC(context, SpaceActivity.getLayoutId(R.layout.mood_view_image), this);

		m_DescriptionEtv = (ExpressionTextView) mainDC.findViewById(R.id.description);
		m_CommentTimesTv = (TextView) mainDC.findViewById(R.id.commentTimesTxt);
		m_ReprintTimesTv = (TextView) mainDC.findViewById(R.id.reprintTimes);
		m_EditBtn = (Button) mainDC.findViewById(R.id.editBtn);
		m_CommentBtn = (Button) mainDC.findViewById(R.id.commentBtn);
		m_DeleteBtn = (Button) mainDC.findViewById(R.id.deleteBtn);
		m_ReprintBtn = (Button) mainDC.findViewById(R.id.reprintBtn);
		m_CommentTimesBtn = (Button) mainDC.findViewById(R.id.commentTimesBtn);
		m_DownloadBtn = (Button) mainDC.findViewById(R.id.downloadButton);
		m_ReprntFromUsrNameTv = (TextView) mainDC.findViewById(R.id.reprintName);
		m_CreateUserTv = (TextView) mainDC.findViewById(R.id.originalName);
		ImagePic = (ImageView) mainDC.findViewById(R.id.image);
		UsernameTitle = (TextView) mainDC.findViewById(R.id.title);
		ShareTime = (TextView) mainDC.findViewById(R.id.time);
		reproducefrom = (TextView) mainDC.findViewById(R.id.reproducefrom);
		replayout = (LinearLayout) mainDC.findViewById(R.id.replayout);

		m_EditBtn.setVisibility(View.INVISIBLE);
		m_ReprintBtn.setEnabled(false);
		m_DeleteBtn.setVisibility(View.VISIBLE);
		m_DeleteBtn.setEnabled(false);
	}

	@Override
	public void initData() {

	}

	/**
	 * Resets the shared state and posts JustInToViewToUpdate to itself, so the given Mood is shown
	 * through handleMessage rather than filled directly. Itemmood keeps the Mood that was handed
	 * in.
	 */
	public void initDataNotNet(Handler hander, String moodID, int position, Mood moodData2) {
		Me = this;
		this.caller = hander;
		this.currentMoodId = moodID;
		this.currentMoodPosition = position;
		contentChangeFlag = false;

		deleteBtnPressedFlag = false;

		this.Itemmood = moodData2;

		Message resutlMsg;
		resutlMsg = new Message();
		resutlMsg.what = JustInToViewToUpdate;
		resutlMsg.obj = Itemmood;
		sendMessage(resutlMsg);

	}

	/**
	 * Same reset as the Mood overload, but posts the profile entry under MyJustInToViewToUpdate
	 * for conversion.
	 */
	public void initDataNotNet(Handler hander, String moodID, int position, UserProfileList moodData2) {
		Me = this;
		this.caller = hander;
		this.currentMoodId = moodID;
		this.currentMoodPosition = position;
		contentChangeFlag = false;

		deleteBtnPressedFlag = false;

		Message resutlMsg;
		resutlMsg = new Message();
		resutlMsg.what = MyJustInToViewToUpdate;
		resutlMsg.obj = moodData2;
		sendMessage(resutlMsg);

	}

	/**
	 * Resets state and requests the mood from the network; the views fill when the 119 result
	 * comes back.
	 */
	public void initData(Handler hander, String moodID, int position) {
		Me = this;
		this.caller = hander;
		this.currentMoodId = moodID;
		this.currentMoodPosition = position;
		contentChangeFlag = false;

		deleteBtnPressedFlag = false;

		sendHttpCmd();
	}

	public void showDC() {

		deleteBtnPressedFlag = false;

		enterDC(mainDC);
	}

	/**
	 * Dispatches clicks by view id; the view fields used here are those cached in initDC.
	 */
	public void onClicked(int view) {
		switch (view) {
		case R.id.backBtn:
			// If a delete is still pending, posts CMD_DELETE_BACK_MY_MOOD so that caller is told.
			// The own-space manager is then signalled if it exists, and the view closes.
			if (deleteBtnPressedFlag) {
				deleteBtnPressedFlag = false;

				Message Msg;
				Msg = new Message();
				Msg.what = 61460;
				Msg.arg1 = CMD_DELETE_BACK_MY_MOOD;
				this.sendMessage(Msg);

			}
			
			if (AdminData.mySpace != null)
				((Space_BaseDC)AdminData.mySpace).manager.sendEmptyMessage(11210);
			back();
			break;
		case R.id.homebtn:
			SpaceActivity.application.quit();			
			break;
		case R.id.BtnPlay:
		case R.id.BtnDown:
			// Play and download share the same selection of checked songs from audioList; an empty
			// selection only shows a toast.
			tempList = new ArrayList<AudioModel>();
			for (AudioModel m : audioList) {
				if (m.checked)
					tempList.add(m);
			}

			if (tempList.size() > 0) {

				mainDC.dismissDialog();

				if (view == R.id.BtnPlay) {
					// Plays the selection from its first item, then reports the visit through
					// IsUpdate.
					FakeMethod.playAudio(tempList, 0);
					IsUpdate(true);

				} else {

					TlcyDialog downAlert = new TlcyDialog(context);
					downAlert.setTitleText("请选择");
					downAlert.setOnlyOkPositiveMethod("1", null);
					String[] items = { "畅听版", "清晰版" };

					downAlert.setItems(items, new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							downAlert.dismiss();
							for (AudioModel m : tempList) {
								// The first item sets type 1 on every selected song and any other
								// item sets type 2; for example, choosing the second item gives
								// type 2.
								m.type = position == 0 ? 1 : 2;
							}
							boolean result = FakeMethod.addDownloads(tempList);
							if (result) {
								IsUpdate(true);
								Toast.makeText(context, context.getString(R.string.cgDownAddOk), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(context, context.getString(R.string.cgDownAddNo), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});

					downAlert.show();
				}
			} else {
				Toast.makeText(context, "您还没有选择歌曲！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.editBtn: {
			// The editor opens only after a mood has loaded; audioList is parsed again just
			// before.
			if (moodData != null) {
				audioList = getSongList();
				MoodEditManager moodEditManager = new MoodEditManager(context);
				moodEditManager.setMode(1, this);
				moodEditManager.setParentManager(this);
				moodEditManager.initDC();
				moodEditManager.showDC();
			}
			break;
		}
		case R.id.insertedImage: {

			// Reuses the bitmap already loaded; when it is null, it loads from local storage using
			// the last imgUrl.
			if (mbitmap == null) {
				ImageLoader imageLoader = new ImageLoader();
				mbitmap = imageLoader.loadLocalImg(imgUrl);
			}

			moodViewImageDC.setImageView(mbitmap);
			enterDC(moodViewImageDC);
			break;
		}
		case R.id.downloadButton:

			audioList = getSongList();
			mainDC.showSelectAudio(audioList);
			break;

		case R.id.commentTimesBtn: {
			// 评论浏览
			CommentsManager commentsManager = new CommentsManager(context, this);
			commentsManager.setParentManager(this);
			commentsManager.initDC();

			// Passes moodData, which may still be null, together with currentMoodId, so comments
			// can be shown before the load finishes.
			commentsManager.initData(this, moodData, currentMoodId);
			commentsManager.showDC();
			break;
		}
		case R.id.deleteBtn: {
			// Cleared when the dialog opens and set only on confirm, just before the request. Case
			// 161 acts only while the flag is set, so a result that arrives after cancel or back
			// is ignored.
			deleteBtnPressedFlag = false;

			TlcyDialog tlcydialog = new TlcyDialog(context);
			tlcydialog.setMessageText(context.getString(R.string.moodView_del_dialog_Txt));
			tlcydialog.setPositiveMethod(context.getString(R.string.OK_Txt),
					context.getString(R.string.CANCEL_Txt), new TlcyDialogListener() {

						public void onClick() {
							// 删除
							ParamDeleteMyMood param = new ParamDeleteMyMood();
							// Uses the loaded mood's ID and falls back to currentMoodId if nothing
							// has loaded yet.
							param.moodId = moodData == null ? currentMoodId : moodData.moodID;
							deleteBtnPressedFlag = true;
							new CommandEngine(161, param, null, Me).send();
						}
					}, new TlcyDialogListener() {
						public void onClick() {
							deleteBtnPressedFlag = false;
						}
					});
			tlcydialog.show();

			break;
		}

		case R.id.reprintBtn: {
			TlcyDialog tlcydialog = new TlcyDialog(context);
			tlcydialog.setMessageText(context.getString(R.string.moodView_reprint_dialog_Txt));
			tlcydialog.setPositiveMethod(context.getString(R.string.OK_Txt), context.getString(R.string.CANCEL_Txt),
					new TlcyDialogListener() {
						public void onClick() {
							// 转发
							ParamReprintMood param = new ParamReprintMood();
							// Reprints under the logged-in user; cancel has no listener and simply
							// closes the dialog.
							param.moodId = moodData == null ? currentMoodId : moodData.moodID;
							param.uid = AdminData.loginUserID;
							new CommandEngine(164, param, null, Me).send();
						}
					}, null);
			tlcydialog.show();
			break;
		}

		case R.id.commentBtn: {

			final TlcyTipDialog dialog = new TlcyTipDialog(mainDC, context);
			dialog.setTitleText(context.getString(R.string.comment));
			dialog.setEditMessage();
			dialog.setEditMessageMaxSize(140);
			dialog.setEditHintMessage("评论一下吧~..~");
			dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel),
					new OnClickListener() {

						public void onClick(View v) {
							String content = dialog.editMessage.getText().toString();
							// Only trimmed length is checked, so whitespace-only text is rejected
							// while the untrimmed text is sent. The keyboard is hidden in both
							// branches.
							int contentlength = content.trim().length();
							if (contentlength > 0) {

								// 发表评论
								ParamAddComment param = new ParamAddComment();
								param.uid = AdminData.loginUserID;
								param.typeId = "2";
								param.eventId = moodData == null ? currentMoodId : moodData.moodID;
								param.content = content;
								new CommandEngine(155, param, null, Me).send();
								dialog.cancleDialog();
							} else
								Toast.makeText(context, "评论不能为空！", Toast.LENGTH_SHORT).show();
							InputMethodManager imm = (InputMethodManager) Application.application
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(dialog.editBigMessage.getWindowToken(), 0);
						}
					}, null);
			dialog.show();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Does nothing when false. When true, it sends a GET in the background with the visit
	 * parameters JSON-encoded into the rd query value, plus ctype "2". The response is only
	 * logged; true means no exception was thrown, and then the comment count is sent to caller
	 * again.
	 */
	private void IsUpdate(boolean isnum) {
		if (isnum) {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... arg0) {
					try {
						String paramStr = "http://server6.mood-space.example/teana/common" + "?cmd=1001";

						ParamVisitMusic param = new ParamVisitMusic(currentMoodId);
						JSONObject json = param.toJson();
						json.put("ctype", "2");
						// The one-argument URLEncoder.encode uses the platform default charset.
						paramStr += ("&rd=" + URLEncoder.encode(json.toString()));

						LogInfo.LogOut("request.MoodViewManager:" + paramStr);

						json = NetConnection.getJSON(paramStr);

						LogInfo.LogOut("response.MoodViewManager:" + json);

						return true;

					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean sent) {
					if (sent) {
						sendCustomCmd(61464, 2, currentMoodPosition,
								m_CommentTimes);
					}
				}
			}.execute();
		}
	}

	/**
	 * Requests the mood for currentMoodId as the logged-in user, with MoodInfoParser; the parsed
	 * Mood comes back to Me as case 119.
	 */
	private void sendHttpCmd() {
		ParamBrowseMineOthersMood param = new ParamBrowseMineOthersMood();
		param.moodid = currentMoodId;
		param.uid = AdminData.loginUserID;
		httpCmd = new CommandEngine(119, param, new MoodInfoParser(), Me);
		httpCmd.send();
	}

	/**
	 * Packs the code into what, viewId into arg1, the list position into arg2 and the payload into
	 * obj for caller. Each call also adds update type 8 to the parent manager, so both caller and
	 * the parent manager must be set.
	 */
	private void sendCustomCmd(int cmd, int viewId, int posi, Object obj) {
		Message msg = new Message();
		msg.what = cmd;
		msg.arg1 = viewId;
		msg.arg2 = posi;
		msg.obj = obj;
		caller.sendMessage(msg);

		int updateType = Constants.addUpdateType(getParentManager().getUpdateType(), 8);
		getParentManager().setUpdateType(updateType);
	}

	// 接收跳转用户空间
	private void intoOtherUserSpace(String userID) {
		Utils.intoOtherUserSpace(userID, this, context);
	}

	/**
	 * Parses musicInfo as a JSON array whose objects need id, name, artist, album and mvsize, and
	 * defaults type to 1. Any exception, including a null moodData or musicInfo, ends parsing and
	 * returns only the songs read so far. Each call builds new models, so checked flags from an
	 * earlier list are not carried over.
	 */
	private ArrayList<AudioModel> getSongList() {
		ArrayList<AudioModel> result = new ArrayList<AudioModel>();

		try {
			JSONArray jsonArray = new JSONArray(moodData.musicInfo);
			org.json.JSONObject obj;

			final int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				obj = jsonArray.getJSONObject(i);

				AudioModel model = new AudioModel();
				model.id = obj.getString("id");
				model.name = obj.getString("name");
				model.artist = obj.getString("artist");
				model.album = obj.getString("album");
				model.mvSize = obj.getInt("mvsize");
				model.type = 1;

				result.add(model);
			}

		} catch (Exception e) {
		}

		return result;
	}
}
