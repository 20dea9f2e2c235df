/*
 * Shows the notes left on a user's space page, loads them from the server page by page, and lets
 * the logged-in user post a note to another user's page. getNoteList builds list command 114 and
 * stores it in httpCmd. Its reply comes back to handleMessage as message 61460 with arg1 114,
 * where the new entries are appended to the engine's list and passed to mainDC. Posting sends
 * command 118, whose reply sets toClear and isPublish and reloads the list from page 1.
 * pendingListLoads rises with each list request and falls or resets in handleMessage, so only the
 * last of several overlapping requests is applied.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.data.Information;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.dc.MyNoteDC;
import com.ralnenix.engine.MyNoteEngine;
import com.ralnenix.engine.Utils;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddMessage;
import com.ralnenix.engine.command.ParamMyMessageList;
import com.ralnenix.engine.parser.MyNoteParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TitleAutoScrollTextView;

import java.util.ArrayList;

public class MyNoteManager extends CommonManager {

	/**
	 * Holds only the newest list command, because getNoteList replaces it on every call, so
	 * getResult in handleMessage always reads that newest command.
	 */
	private CommandEngine httpCmd;

	/** Number of list requests sent whose replies have not yet arrived. */
	private int pendingListLoads = 0;

	private String messageString = "";// 提示信息
	private boolean isPublish = false;// 是否刚发表留言
	/**
	 * toClear等于true将清除之前的留言列表，并在取完数据后重新生成列表
	 */
	private boolean toClear = false;

	private MyNoteEngine engine = new MyNoteEngine();
	public MyNoteDC mainDC = new MyNoteDC(context,
			SpaceActivity.getLayoutId(R.layout.mynote), this);

	private TitleAutoScrollTextView titleAutoTextView;

	public MyBasicInfo userInfo;

	/** 私密选项是否选择 */
	private boolean isChecked = false;

	/** 消息列表 */
	private ArrayList<Information> msgList;

	// for focus item
	public static int focus_index = 0;

	/** 构造器 */
	public MyNoteManager(Context c) {
		super(c);
	}

	/*
	 * 接收消息
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 61460) {

			// Runs for every 61460 message whatever arg1 is, so the input box is emptied after a
			// list reply, a cancel or a successful post alike.
			mainDC.setNoteContent("");
			switch (msg.arg1) {
			// 留言列表
			case 114:
				// 获取留言列表
				// Only the reply to the newest list request is read; earlier ones are outdated.
				if (--pendingListLoads > 0) {
					// Example: two quick requests leave the counter at 2; the first reply takes it
					// to 1 and stops here, and the second takes it to 0 and is applied.
					break;
				}
				// Brings the counter back to 0 if it went negative, as when a reply arrives after
				// a cancel or an error already reset it, so the next request counts from 1 again.
				pendingListLoads = 0;
				if (httpCmd.getResult() != null) {
					// 发表留言后，刷新留言列表
					if (isPublish) {
						// 该状态用完后将变成false
						isPublish = false;// 临时保留留言后获取留言列表的状态
						Toast.makeText(context,
								context.getString(R.string.sendspacemessagesuccess),
								Toast.LENGTH_SHORT).show();
					}

					// 获取引擎中的list
					msgList = engine.getMsgList();
					// The engine may hold no list yet, and a fresh one is used in that case.
					if (msgList == null) {
						msgList = new ArrayList<Information>();
					}

					// 需要清除旧集合
					if (toClear) {
						// getNoteList has already asked for page 1 because of this flag, so the
						// old entries are dropped and the new page replaces them instead of
						// extending them.
						toClear = false;
						msgList.clear();
					}

					// The result is the list built by the MyNoteParser given to command 114, and
					// its entries are appended in the order received.
					ArrayList<Information> tmpMyNote = (ArrayList<Information>) httpCmd
							.getResult();

					Information entry;

					for (int i = 0; i < tmpMyNote.size(); i++) {
						entry = tmpMyNote.get(i);
						msgList.add(entry);
					}

					// 设置到引擎中的List
					engine.setMsgList(msgList);
					// The list is stored in the engine first and the view is then refreshed from
					// it, so both show the same entries.
					mainDC.refreshDC(engine.getMsgList());


					LogInfo.LogOut("engine.getMsgList().size() = " + engine.getMsgList().size());
					// With no entries at all, the prompt shows a no-data text in place of the
					// empty list.
					if (engine.getMsgList().size() > 0) {
						mainDC.getPromptTx().setVisibility(View.GONE);
					} else {
						mainDC.getPromptTx().setVisibility(View.VISIBLE);
						mainDC.getPromptTx().setText(
								context.getString(R.string.noNoteDataFound));
					}
				}
				break;
			// 添加留言-成功
			case CommandEngine.CMD_CANCEL:
				// Resetting on cancel keeps a later list reply from being skipped as outdated
				// because of a request that was cancelled.
				pendingListLoads = 0;
				break;
			// Reply to the add command sent from onClicked: the list is reloaded from page 1 so
			// the new note shows, and the success toast is left to the 114 handler through
			// isPublish.
			case 118:
				isPublish = true;// 设置状态为添加留言后，因为要利用该状态处理数据
				toClear = true;
				getNoteList();
				getParentManager().setUpdateType(1024);
				break;
			default:
				break;
			}
		} else if (msg.what == 61466) {
			// Reloads from page 1 only when the update type is nonzero.
			if (getUpdateType() != 0) {
				toClear = true;
				getNoteList();
				getParentManager().setUpdateType(1024);
			}
		} else if (msg.what == 61463) {
			Toast.makeText(context, messageString, Toast.LENGTH_LONG).show();
		} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
			// Error messages also reset the counter, so the next list reply is applied at once and
			// does not wait for replies to failed requests.
			pendingListLoads = 0;
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		} else if (msg.what == 61461) {
			pendingListLoads = 0;
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}

	/** 初始化UI与用户信息 */
	@Override
	public void initDC() {
		this.mainDC.setUserInfo(this.getUserInfo());

		// On the logged-in user's own page the header is reduced to 5 pixels and hidden, and the
		// input area and private option are removed, matching onClicked, which refuses to post
		// there.
		if (AdminData.loginUserID.equals(mainDC.userInfo.getId())) {// 个人登录
			mainDC.headview.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 5));
			mainDC.headview.setVisibility(View.INVISIBLE);
			mainDC.bottomLayout.setVisibility(View.GONE);
			mainDC.findViewById(R.id.privateLayout).setVisibility(View.GONE);

		} else {// 非个人登录
			mainDC.headview.setVisibility(View.VISIBLE);
		}

		((ImageView) mainDC.findViewById(R.id.titleImage))
				.setVisibility(View.VISIBLE);
		((TextView) mainDC.findViewById(R.id.titleTv))
				.setVisibility(View.GONE);
		titleAutoTextView =
				(TitleAutoScrollTextView) mainDC.findViewById(R.id.titleTCLScroll);
		titleAutoTextView.setVisibility(View.VISIBLE);
		// The scrolling title shows the viewed user's nickname followed by a fixed suffix, and it
		// starts scrolling only after init has run.
		titleAutoTextView.setText(getUserInfo().getNickName() + "的留言");
		titleAutoTextView.init();
		titleAutoTextView.startScroll();

		// for set focus item
		focus_index = 0;
		mainDC.setMyNoteManager(this);
	}

	/** 初始化资源 */
	@Override
	public void initData() {
		msgList = new ArrayList<Information>();
	}

	/** 显示UI */
	@Override
	public void showDC() {
		enterDC(mainDC);
		// Each entry to the view resets the private option to unchecked, both in isChecked and in
		// the button image.
		isChecked = false;
		mainDC.getPriBnt().setBackgroundResource(
				SpaceActivity.getLayoutId(R.drawable.n_checked));

		// The list footer requests the next page and sets mainDC.isMore before the request goes
		// out.
		mainDC.getListViewFoot().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainDC.isMore = true;
				getNoteList();
			}
		});
		getNoteList();
	}

	/**
	 * 点击事件
	 * 
	 * @param id
	 *            控件ID
	 */
	@Override
	public void onClicked(int id) {

		switch (id) {
		case R.id.leftButton: {
			getParentManager().setUpdateType(32);
			back();
			break;
		}
		// 首页
		case R.id.homebtn:
			SpaceActivity.application.quit();
			break;
		// 私密选项选择
		case R.id.privateOption:
			if (isChecked == true) {
				isChecked = false;
				mainDC.getPriBnt().setBackgroundResource(
						SpaceActivity.getLayoutId(R.drawable.n_checked));
			} else {
				isChecked = true;
				mainDC.getPriBnt().setBackgroundResource(
						SpaceActivity.getLayoutId(R.drawable.n_checked1));
			}
			break;
		// 编写信息
		case R.id.leaveWordsReplyBtn:

			// 判断信息合法性
			int length = mainDC.getNoteContent().trim().length();// 获取信息长度
			// Length is counted after trimming, so a note of only spaces is rejected; 1 to 140
			// characters are accepted.
			if (length <= 0) {
				messageString = context.getResources().getString(
						R.string.NoNoteAlert);
				// The text in messageString is shown by the 61463 branch of handleMessage.
				this.sendEmptyMessage(61463);
			} else if (length > 140) {
				messageString = context.getResources().getString(
						R.string.NoteLengthAlert);
				this.sendEmptyMessage(61463);
			} else {
				// 判断不是个人登录
				this.userInfo = this.getUserInfo();
				// Posting is allowed only on another user's page. The note goes from the logged-in
				// user to the viewed user, with privacy 1 when the private option is checked.
				if (!AdminData.loginUserID.equals(this.userInfo.getId())) {
					ParamAddMessage param = new ParamAddMessage();
					param.uid = AdminData.loginUserID;
					param.rid = this.getUserInfo().getId();
					param.content = mainDC.getNoteContent().trim();
					param.privacy = 0; // 默认为非私密
					if (isChecked == true) {
						param.privacy = 1; // 私密
					}
					// Sent without a parser; its 61460 reply with arg1 118 starts the reload in
					// handleMessage.
					CommandEngine addCmd = new CommandEngine(118,
							param, null, this);
					addCmd.send();
				} else {
					Toast.makeText(context,
							context.getString(R.string.replaymesstagshow),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/** 访问网络 获取留言列表 */
	public void getNoteList() {
		ParamMyMessageList param = new ParamMyMessageList();
		// The login id is parsed as an int, so a non-numeric id throws NumberFormatException here.
		param.uid = Integer.parseInt(AdminData.loginUserID);
		// 不是自己的留言必须指定被访问者
		if (!this.getUserInfo().getId().equals(AdminData.loginUserID)) {
			// On another user's page the request names that user through tid; on one's own page
			// isTid is left unset.
			param.isTid = true;// 为true时tid有效
			param.tid = getUserInfo().getId();
		}

		int count = 0;
		if (msgList != null) {
			count = msgList.size();
		}

		if (toClear)
			count = 0;
		// Requests start at page 1; otherwise the next page is one past the page Utils.getPageNo
		// gives for the notes already held, at 22 per page.
		if (count == 0) {
			param.page = 1; // 页码
		} else {
			param.page = Utils.getPageNo(count, 22) + 1;
		}

		param.pagecount = 22; // 每一页的数量

		/*** 如果httpCmd已生成则清空 **/
		if (httpCmd != null) {
			httpCmd = null;
		}

		/*** 重新生成 **/
		if (httpCmd == null) {
			httpCmd = new CommandEngine(114, param,
					new MyNoteParser(), this);
		}
		// The counter is raised before sending, so the check in handleMessage counts this request.
		pendingListLoads++;
		httpCmd.send();
	}

}
