/*
 * Loads recommended users for a recommendation type, starting with "city", and shows them in
 * RecommendByTianlaiDC. initData(int, String) resets the list and sends the first request through
 * sendHttpCmd; handleMessage case 129 then swaps in the parsed list. A follow result marks the row
 * the DC selected in index1. setCurRecommentTypeOnShow sends a new request only when the type
 * changes.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.TianlaiUserInfo;
import com.ralnenix.dc.RecommendByTianlaiDC;
import com.ralnenix.engine.Utils;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamRecommendByTianlai;
import com.ralnenix.engine.parser.RecommendUserPaser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;

public class RecommendByTianlaiManager extends CommonManager {

	private CommandEngine httpCmd;
	
	/**
	 * Holds the rows last given to the DC. initData(int, String) creates it empty, and case 129
	 * replaces it with the parsed result.
	 */
	private ArrayList<TianlaiUserInfo> userList;

	RecommendByTianlaiDC mainDC;
	String curRecommentType;
	
	private TlcyDialog dialog;

	public RecommendByTianlaiManager(Context context) {
		super(context);
	}

	@Override
	public void initDC() {
		mainDC = new RecommendByTianlaiDC(context, SpaceActivity.getLayoutId(R.layout.tianlai_recommend), this);
	}

	@Override
	public void initData() {
	}
	
	public void initData(int type,String id){
		// Both arguments are ignored: the type restarts at "city" and the list is emptied before
		// the request is sent. This must run before setCurRecommentTypeOnShow, which calls equals
		// on curRecommentType.
		curRecommentType = "city";
		userList = new ArrayList<TianlaiUserInfo>();

		sendHttpCmd();
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 61460) {
			switch (msg.arg1) {
			case 129:
				// An empty result also shows the no-data tip. index1 is reset to -1 so a later
				// follow result updates no row until the DC selects one again.
				userList.clear();
				userList = (ArrayList<TianlaiUserInfo>) httpCmd.getResult();
				if(userList.size() ==0){
				showMessageWindow(context.getString(R.string.noDataFound));
				}
				mainDC.index1 = -1;
				mainDC.setAdapter(userList);
				break;

			// 在线关注成功
			case 107:
				dialog = new TlcyDialog(context);
				dialog.setTitleText(context.getString(R.string.hint));
				dialog.setMessageText(context
						.getString(R.string.addAttentionSucc));
				dialog.setOnlyOkPositiveMethod(
						context.getString(R.string.OK_Txt),
						new TlcyDialog.TlcyDialogListener() {

							@Override
							public void onClick() {
								AdminData.ATTENTION_UPDATE = true;
							}
						});
				dialog.show();
				// The bounds check skips the row update when no row is selected or the index falls
				// outside the current list.
				if (mainDC != null && mainDC.index1 >= 0 && mainDC.index1 < userList.size()) {
					userList.get(mainDC.index1).setAttention("1");
					mainDC.notifyDataSetChanged();
				}
				break;
			}
		}

		else if (msg.what == 61469) {
			dialog = new TlcyDialog(context);
			dialog.setTitleText(context.getString(R.string.hint));
			dialog.setMessageText(context
					.getString(R.string.userHasBeenConcerned));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt),
					new TlcyDialog.TlcyDialogListener() {
						@Override
						public void onClick() {
						}
					});
			dialog.show();
		}

		else if (msg.what == 61473) {
			// Sends the recommendation request again with the current type.
			sendHttpCmd();
		}

		else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
			showAlertDialog(context.getResources().getString(
					R.string.networkerror));
		} else if (msg.what == 61461) {
			showAlertDialog(context.getResources()
					.getString(R.string.unknowError));
		}
	}

	@Override
	public void onClicked(int id) {
	}
	
	private void sendHttpCmd(){
		ParamRecommendByTianlai param =  new ParamRecommendByTianlai();
		param.recommendType = curRecommentType;
		param.userName = AdminData.loginUserName;
		if (httpCmd != null) {
			httpCmd = null;
		}
		// Each request replaces httpCmd, which case 129 reads. The parameters carry the current
		// type and the logged-in user name.
		httpCmd = new CommandEngine(129,
				param, new RecommendUserPaser(), this);
		httpCmd.send();
	}
	
	public void intoOtherUserSpace(String  userID){
		// Sets MySpaceManager.TIANLAIConcernStatesFlag before Utils.intoOtherUserSpace opens the
		// space of userID.
		MySpaceManager.TIANLAIConcernStatesFlag = 0xffff;
		Utils.intoOtherUserSpace(userID, this, context);
	}
	/**
	 * 其他用户信息列表没有数据时返回提示窗口
	 * 
	 * @param tips
	 */
	private void showMessageWindow(String tips) {
		final TlcyTipDialog builder = new TlcyTipDialog(mainDC, context);
		builder.setTitleText(context.getString(R.string.userTip));
		builder.setMessageText(tips);
		builder.setOnlyOkPositiveMethod(
				context.getString(R.string.OK_Txt),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.cancleDialog();
					}
				});
		if (!builder.isShowing()) {
			builder.show();
		}
	}

	public void setCurRecommentTypeOnShow(String type) {
		// Choosing the type already shown sends nothing.
		if(!curRecommentType.equals(type)){
			curRecommentType = type;
			sendHttpCmd();
		}
	}
}
