/*
 * Shows a paged list of the users someone follows, fetched 20 at a time through CommandEngine and
 * appended to concernDataList. initData resolves the user and requests the first page. The reply
 * reaches handleMessage, which appends it and refreshes the screen. The isLoading flag lets only
 * one request run at a time; it is cleared when a reply, a cancel or an error arrives.
 * handleMessage also handles removal of an entry, whose index comes in arg1, and an
 * already-followed notice.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserConcernList;
import com.ralnenix.dc.MyConcernListDC;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamMyAttention;
import com.ralnenix.engine.parser.UserConcernListParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.util.ArrayList;
import java.util.List;

public class MyConcernListManager extends CommonManager {
	private MyConcernListDC myConcernListDC;
	private CommandEngine httpCmd;
	private List<UserConcernList> concernDataList;
	private MyBasicInfo userInfo;
	private TlcyDialog dialog;
	/**
	 * Set when a request is sent; while set, getListData does nothing, so repeated taps on the
	 * load-more button cannot start overlapping requests.
	 */
	private boolean isLoading;

	public MyConcernListManager(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// A result with arg1 106 matches the command id used in getListData, so only that
			// request's result is appended.
			if (msg.what == 61460) {
				if (msg.arg1 == 106) {
					isLoading = false;
					List<UserConcernList> tempList = (List<UserConcernList>) httpCmd.getResult();
					setDataList(tempList);
					myConcernListDC.refreshDC(concernDataList);
				} else if (msg.arg1 == CommandEngine.CMD_CANCEL) {
					isLoading = false;
				}
			} else if (msg.what == 61462) {
				// arg1 carries the list position of the removed entry; the entry is taken out
				// locally and no reload is made.
				int index = msg.arg1;
				concernDataList.remove(index);

				myConcernListDC.notifyDataSetChanged();
				final CommonManager parent = getParentManager();
				dialog = new TlcyDialog(context);
				dialog.setTitleText(context.getString(R.string.hint));// 提示
				dialog.setMessageText(context.getString(R.string.cancelAttentionSucc));// /已删除关注成功
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {

					@Override
					public void onClick() {
						// Only after the user confirms is the parent told to refresh (type 2048)
						// and the global attention flag set.
						parent.setUpdateType(2048);
						AdminData.ATTENTION_UPDATE = true;
					}
				});
				dialog.show();
			} else if (msg.what == 61469) {// /已关注
				dialog = new TlcyDialog(context);
				dialog.setTitleText(context.getString(R.string.hint));// 提示
				dialog.setMessageText(context.getString(R.string.userHasBeenConcerned));// /已关注
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt),null);
				dialog.show();
			} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
				isLoading = false;
				showAlertDialog(context.getResources().getString(R.string.networkerror));
			} else if (msg.what == 61461) {
				isLoading = false;
				showAlertDialog(context.getResources().getString(R.string.unknowError));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initDC() {
		myConcernListDC = new MyConcernListDC(context, SpaceActivity.getLayoutId(R.layout.common_list_layout), this);
		// 隐藏编辑按钮
		myConcernListDC.findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
		// This reads userInfo, so initData must have set it before initDC runs. When the list
		// belongs to another user, the view stays visible.
		if (AdminData.loginUserID.equals(userInfo.getId())) {
			((TextView) myConcernListDC.findViewById(R.id.titleText)).setText(context.getString(R.string.concernBtnText));
		} else {
			((TextView) myConcernListDC.findViewById(R.id.titleText)).setText(context.getString(R.string.concernBtnText));
			myConcernListDC.setVisibility(View.VISIBLE);
		}

		// 点击“点击载入更多”
		myConcernListDC.setMoreButtonHandle(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getListData();
			}
		});
	}

	@Override
	public void initData() {
		// userInfo is resolved once and kept, so later page requests use the same user id.
		if (userInfo == null) {
			userInfo = getUserInfo();
		}
		getListData();
	}

	@Override
	public void onClicked(int id) {
		if (id == R.id.returnButton) {
			back();
		} else if (id == R.id.homebtn) {
			SpaceActivity.application.quit();
		}
	}

	/** 设置关注列表数据数据 */
	private void setDataList(List<UserConcernList> list) {
		// Pages are appended, never replaced; an empty page shows the no-data hint but keeps the
		// entries already loaded.
		if (concernDataList == null) {
			concernDataList = new ArrayList<UserConcernList>();
		}
		TextView hint = (TextView) myConcernListDC.findViewById(R.id.noData);
		if (list == null || list.size() == 0) {
			hint.setVisibility(View.VISIBLE);
		} else {
			if (hint.getVisibility() == View.VISIBLE) {
				hint.setVisibility(View.GONE);
			}

			for (UserConcernList mp : list) {
				concernDataList.add(mp);
			}
		}
	}

	/**
	 * 获取关注列表数据 Parameters uid 用户id 当前用户id，为空时是游客身份page 页码pagecount
	 * 每页显示的数量
	 */

	private void getListData() {
		// Returning early keeps isLoading true, so this guard depends on handleMessage clearing it
		// for every outcome.
		if (isLoading) {
			return;
		}
		isLoading = true;
		int count = concernDataList == null ? 0 : concernDataList.size();
		// The next page follows from the rows already held: 0 gives page 1, 20 gives (39/20)+1 =
		// 2, and 25 gives (44/20)+1 = 3.
		int currentPage = count == 0 ? 1 : (count + 20 - 1) / 20 + 1;

		ParamMyAttention paramMyAttention = new ParamMyAttention();
		paramMyAttention.setUid(userInfo.getId());
		paramMyAttention.setPage(currentPage);
		paramMyAttention.setPagecount(20);
		LogInfo.LogOut("MyConcernListManager-->currentPage" + currentPage);

		// The command id 106 is what handleMessage checks in arg1 to recognise this reply; it also
		// receives the message.
		httpCmd = new CommandEngine(106, paramMyAttention, new UserConcernListParser(UserConcernList.ConcernType.ATTENTIONLIST), this);
		httpCmd.send();

	}

	@Override
	public void showDC() {
		enterDC(myConcernListDC);
	}

	public MyConcernListDC getMyConcernListDC() {
		return myConcernListDC;
	}

	public void setMyConcernListDC(MyConcernListDC myConcernListDC) {
		this.myConcernListDC = myConcernListDC;
	}
}
