/*
 * Shows a paged list of a user's fans, fetched 20 at a time through CommandEngine, and updates
 * each fan's follow state ("1" or "0") from handleMessage results. initData resolves the user and
 * loads the first page, and the load-more button appends the next one. After a follow or unfollow
 * is confirmed, the list is dropped and reloaded from page 1. The static index is shared by all
 * instances and does two jobs: it is the scroll position restored after each load and the row that
 * follow-state updates apply to.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserConcernList;
import com.ralnenix.dc.MyFansListDC;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamMyFans;
import com.ralnenix.engine.parser.UserConcernListParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.util.ArrayList;
import java.util.List;

public class MyFansListManager extends CommonManager {
	private MyFansListDC myFansListDC;
	private CommandEngine httpCmd;
	private List<UserConcernList> dataList;
	private MyBasicInfo userInfo;
	private TlcyDialog dialog;
	/**
	 * Static, so the value survives between screens and is shared by every instance; it is written
	 * by the load-more button and by messages with what 61462.
	 */
	public static int index = 0;

	public MyFansListManager(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {

		// Branch order matters: every 61462 message is taken by the third branch, so the arg1 107
		// branch is reached only when what is 61460.
		if (msg.what == 61460 || msg.what == 61462) {
			// arg1 109 matches the command id used in getListData; the list is then scrolled back
			// to index so a load-more keeps its place.
			if (msg.what == 61460 && msg.arg1 == 109) {
				List<UserConcernList> tempList = (List<UserConcernList>) httpCmd.getResult();
				setDataList(tempList);
				myFansListDC.refreshDC(dataList);
				myFansListDC.fansList.setSelection(index);
			} else if (msg.what == 61460 && msg.arg1 == 108) {
				// The row chosen by the last message with what 61462 is marked not followed.
				dataList.get(index).setisatt("0");
				final TlcyDialog dialog = new TlcyDialog(context);
				dialog.setTitleText(context.getString(R.string.hint));// 提示
				dialog.setMessageText(context.getString(R.string.cancelAttentionSucc));// /已删除关注成功
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
					@Override
					public void onClick() {
						// Nulling dataList makes getListData compute page 1, so confirming reloads
						// the whole list from the start.
						dataList.clear();
						dataList = null;
						getListData();
					}
				});
				dialog.show();
			} else if (msg.what == 61462) {
				// arg1 holds the tapped row; its follow flag is toggled locally right away, "1"
				// becoming "0" and anything else becoming "1".
				index = msg.arg1;
				if ("1".equals(dataList.get(index).getisatt())) {
					dataList.get(index).setisatt("0");
					TlcyDialog dialog = new TlcyDialog(context);
					dialog.setTitleText(context.getString(R.string.hint));// 提示
					dialog.setMessageText(context.getString(R.string.cancelAttentionSucc));// /已删除关注成功
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), null);// 移除取消按钮
					dialog.show();
				} else {
					dataList.get(index).setisatt("1");
					dialog = new TlcyDialog(context);
					dialog.setTitleText(context.getString(R.string.hint));// 提示
					dialog.setMessageText(context.getString(R.string.addAttentionSucc));///关注用户成功
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
						@Override
						public void onClick() {
							AdminData.ATTENTION_UPDATE = true;
							dataList.clear();
							dataList = null;
							getListData();
						}
					});
					dialog.show();
				}
			}else if (msg.arg1 == 107) {
				dataList.get(index).setisatt("1");
				dialog = new TlcyDialog(context);
				dialog.setTitleText(context.getString(R.string.hint));// 提示
				dialog.setMessageText(context.getString(R.string.addAttentionSucc));///关注用户成功
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
					@Override
					public void onClick() {
						AdminData.ATTENTION_UPDATE = true;
						dataList.clear();
						dataList = null;
						getListData();
					}
				});
				dialog.show();
			}

		}else if(msg.what == 61469){
			dialog = new TlcyDialog(context);
			dialog.setTitleText(context.getString(R.string.hint));// 提示
			dialog.setMessageText(context.getString(R.string.userHasBeenConcerned));// /已关注
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt),null);
			dialog.show();
		} else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		} else if (msg.what == 61461) {
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}

	@Override
	public void initDC() {
		myFansListDC = new MyFansListDC(context, SpaceActivity.getLayoutId(R.layout.common_list_layout), this);
		// 隐藏编辑按钮
		myFansListDC.findViewById(R.id.editButton).setVisibility(View.INVISIBLE);
		if (AdminData.loginUserID.equals(userInfo.getId())) {
			((TextView) myFansListDC.findViewById(R.id.titleText)).setText(context.getString(R.string.fansBtnText));
		} else {
			((TextView) myFansListDC.findViewById(R.id.titleText)).setText(context.getString(R.string.fansBtnText));
			myFansListDC.setVisibility(View.INVISIBLE);
		}

		// 点击“点击载入更多”
		myFansListDC.setMoreButtonHandle(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Remembers the last loaded row so the list scrolls back to it after the next page
				// arrives; with 20 rows this gives index 19.
				index = dataList == null ? 0 : dataList.size() - 1;
				getListData();
			}
		});
	}

	@Override
	public void initData() {
		if (userInfo == null) {
			userInfo = getUserInfo();
		}
		getListData();
	}

	@Override
	public void showDC() {
		enterDC(myFansListDC);
	}

	@Override
	public void onClicked(int id) {
		if (id == R.id.returnButton) {
			back();
		} else if (id == R.id.homebtn) {
			SpaceActivity.application.quit();
		}
	}

	/** 设置粉丝列表数据数据 */
	private void setDataList(List<UserConcernList> list) {
		if (dataList == null) {
			dataList = new ArrayList<UserConcernList>();
		}
		TextView hint = (TextView) myFansListDC.findViewById(R.id.noData);
		if (list == null || list.size() == 0) {
			hint.setVisibility(View.VISIBLE);
		} else {
			if (hint.getVisibility() == View.VISIBLE) {
				hint.setVisibility(View.GONE);
			}

			for (UserConcernList mp : list) {
				dataList.add(mp);
			}
		}
	}

	/**
	 * 获取粉丝列表数据 Parameters uid 用户id 当前用户id，为空时是游客身份page 页码pagecount
	 * 每页显示的数量
	 */

	private void getListData() {
		// Same paging rule as the follow list: 0 rows gives page 1, 20 gives 2, 25 gives 3.
		int count = dataList == null ? 0 : dataList.size();
		int currentPage = count == 0 ? 1 : (count + 20 - 1) / 20 + 1;

		ParamMyFans paramMyAttention = new ParamMyFans();
		paramMyAttention.setUid(userInfo.getId());
		paramMyAttention.setPage(currentPage);
		paramMyAttention.setPagecount(20);

		httpCmd = new CommandEngine(109, paramMyAttention, new UserConcernListParser(UserConcernList.ConcernType.FANSLIST), this);
		httpCmd.send();
	}

	public MyFansListDC getMyFansListDC() {
		return myFansListDC;
	}

	public void setMyFansListDC(MyFansListDC myFansListDC) {
		this.myFansListDC = myFansListDC;
	}

}
