/*
 * Runs a user search and lists the matches, where each row can be followed or opened as that
 * user's space. A caller picks the search kind with settypesearch and supplies the matching
 * parameter object through setParam before showDC. showDC enters the screen and calls sendHttpCmd,
 * which writes page "1" and the current page size into that parameter and sends command 130, 131
 * or 132. Replies reach handleMessage, which copies the parsed users into userList, shows or hides
 * the "more" footer and binds the adapter. The footer grows the page size by ten and repeats the
 * request, so each reply replaces the whole list rather than adding to it.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.TianlaiUserInfo;
import com.ralnenix.dc.FindFriendResultDC;
import com.ralnenix.dc.Space_BaseDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddAttention;
import com.ralnenix.engine.command.ParamFindByCondition;
import com.ralnenix.engine.command.ParamFindByInterest;
import com.ralnenix.engine.command.ParamFindByPrecision;
import com.ralnenix.engine.parser.SearchUserParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;

public class FindFriendResultManager extends CommonManager
{
	/**
	 * Screen built in initDC; handleMessage drives its resultListView and lineTv.
	 */
	FindFriendResultDC mainDC;

	/**
	 * Static, so every instance shares it; initDC and the left button reset it to 0.
	 */
	private static int FocusIndex = 0;// 列表刷新后要选中的位置

	private TlcyDialog dialog;

	// 网络请求相关的成员
	private CommandEngine httpCmd;

	private Button listViewFoot;// 查找结果的ListView的底部“更多”按钮
    /**
     * Wrapper around listViewFoot. This wrapper, not the button, is what gets added to and removed
     * from the list as its footer.
     */
    private RelativeLayout relativeLayout;
	// 搜索结果列表相关的成员
	private ArrayList<TianlaiUserInfo> userList = new ArrayList<TianlaiUserInfo>();

	/**
	 * Only the parameter matching SearchWhithWhitchType is used, and getParam writes into it, so
	 * the matching setParam must run before the first request.
	 */
	private ParamFindByPrecision Pparam;
	private ParamFindByCondition Cparam;
	private ParamFindByInterest Iparam;
	/**
	 * Sent as pagecount. It starts at 10, showDC resets it to 10, and each "more" click adds 10,
	 * giving 10, 20, 30.
	 */
	private int perPageCount = 10;

	/**
	 * Last parsed search reply; its user list, page and pagecount drive the list and footer.
	 */
	private SearchUserParser searchResult;
	private int SearchWhithWhitchType = 0; // 判断从哪种搜索页面过来的 0为精确查询，1为条件查询，2为兴趣查询
	/**
	 * Static. It is written each time a row is drawn and again when a row's add button is
	 * pressed. Case 107 marks the user held in info as followed.
	 */
	private static int index1 = 0;

	private serchResultAdapter resultAdapter;

	/**
	 * Lets the anonymous click listener pass this manager to CommandEngine, where a bare this
	 * would be the listener.
	 */
	private FindFriendResultManager me = this;
	/**
	 * User whose add button was pressed last; the 107 reply marks this object followed, and the
	 * 61469 reply logs it.
	 */
	private TianlaiUserInfo info;
	public MyBasicInfo userInfo;

	public FindFriendResultManager(Context context)
	{
		super(context);
	}

	@Override
	public void initDC()
	{
		// Builds the screen and the adapter, and resets FocusIndex so a fresh result list starts
		// at the top.
		mainDC = new FindFriendResultDC(context,
				SpaceActivity.getLayoutId(R.layout.resultlistview), this);
		userInfo = getUserInfo();
		resultAdapter = new serchResultAdapter(mainDC.context);
		mainDC.resultListView.setScrollingCacheEnabled(false);
		FindFriendResultManager.FocusIndex = 0;
	}

	@Override
	public void initData()
	{
		// Creates the footer button and an empty list before any reply arrives.
		initListViewFootButton();
		userList = new ArrayList<TianlaiUserInfo>();
	}

	public void initData(int search, String options)
	{
		initListViewFootButton();
		userList = new ArrayList<TianlaiUserInfo>();
	}

	@Override
	public void handleMessage(Message msg)
	{

		// For 61460, arg1 names the command that succeeded: 107 for add-attention, 130 to 132 for
		// the three search kinds.
		if (msg.what == 61460)
		{
			switch (msg.arg1)
			{
			// Marks the followed user, shows a confirmation whose OK sets
			// AdminData.ATTENTION_UPDATE, and redraws rows so the button switches to its followed
			// style.
			case 107:
				// 添加关注成功
				info.setAttention("1");
				dialog = new TlcyDialog(context);
				dialog.setTitleText(context.getString(R.string.hint));
				dialog.setMessageText(context.getString(R.string.addAttentionSucc));
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt),
						new TlcyDialog.TlcyDialogListener()
				{
					@Override
					public void onClick()
					{
						AdminData.ATTENTION_UPDATE = true;
					}
				});
				dialog.show();
				if (resultAdapter != null)
				{
					resultAdapter.notifyDataSetChanged();
				}
				break;
			case 130:
			case 131:
			case 132:
			{
				// httpCmd still holds the engine that sent this search, so its parsed result is
				// read here.
				searchResult = (SearchUserParser) httpCmd.getResult();
				// Cleared because every request asks for page 1 with a larger page size, so the
				// reply already holds all rows shown so far.
				if (userList != null && userList.size() > 0)
				{
					userList.clear();
				}
				if (searchResult != null)
				{
					for (TianlaiUserInfo userInfo : searchResult.getUserList())
					{
						userList.add(userInfo);
					}
				}
				// Removing first and re-adding only when needed keeps the footer from appearing
				// twice.
				mainDC.resultListView.removeFooterView(relativeLayout);
				if (searchResult != null
						&& searchResult.getPage() <= searchResult
								.getPagecount())
				{
					// Precise searches (130) never get the footer.
					if (msg.arg1 != 130)
					{
						// Reply page 1 with pagecount 3 adds the footer; page 1 with pagecount 1
						// does not.
						if (searchResult.getPage() < searchResult.getPagecount())
						{

							mainDC.resultListView.addFooterView(relativeLayout);
						}
					}

					if (userList.size() > 0)
					{
						mainDC.lineTv.setVisibility(View.VISIBLE);
						mainDC.resultListView.setAdapter(resultAdapter);
						// After a "more" click that started from 10 rows, FocusIndex is 9, so the
						// list reopens at the last row seen before the reload.
						mainDC.resultListView.setSelection(FocusIndex);
					} else
					{
						mainDC.lineTv.setVisibility(View.INVISIBLE);
						// No matches shows a tip whose OK also leaves this screen through
						// showMessageWindow.
						showMessageWindow(context.getString(R.string.findnomatchingresult));
					}

				} else
				{
					mainDC.lineTv.setVisibility(View.INVISIBLE);
					showMessageWindow(context.getString(R.string.findnomatchingresult));
				}
			}
				break;
			}
		}else if (msg.what == 61472)
		{
			// 61472 re-sends the current search unchanged.
			sendHttpCmd();
		}else if(msg.what == 61469)
		{
			// 61469 shows the already-followed notice and then reloads the list.
			LogInfo.LogOut("info.getAttention() ="+info.getAttention());
			this.showAlertDialog(context.getResources().getString(R.string.userHasBeenConcerned));
			sendHttpCmd();
		}else if(msg.what == CommandEngine.NETWORK_NOT_FOUND)
		{
			this.showAlertDialog(context.getResources().getString(R.string.networkerror));
		}else if(msg.what == 61461)
		{
			this.showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}

	@Override
	public void showDC()
	{
		enterDC(mainDC);
		// Each time the screen is shown, the page size drops back to one page of 10.
		perPageCount = 10;
		sendHttpCmd();
	}

	@Override
	public void onClicked(int arg)
	{
		switch (arg)
		{
		// Reset so the next result list opens at the top.
		case R.id.leftButton:
			FindFriendResultManager.FocusIndex = 0;
			back();

			break;
		case R.id.homebtn:
			SpaceActivity.application.quit();
			break;
		default:
			break;
		}
	}

	private void sendHttpCmd()
	{
		if (httpCmd != null)
		{

			httpCmd = null;
		}
		// Must run before the command is built, because it writes page and pagecount into the
		// parameter object passed below.
		getParam();
		switch (SearchWhithWhitchType)
		{
		case 0:
			httpCmd = new CommandEngine(
					130, Pparam, new SearchUserParser(), this);
			break;
		case 1:
			httpCmd = new CommandEngine(
					131, Cparam, new SearchUserParser(), this);
			break;
		case 2:
			httpCmd = new CommandEngine(
					132, Iparam, new SearchUserParser(), this);
			break;
		}
		httpCmd.send();

	}

	private void initListViewFootButton()
	{
		listViewFoot = new Button(context);
		listViewFoot.setBackgroundResource(SpaceActivity
				.getLayoutId(R.drawable.button_more_style));
		// Skin 1 shows white 18-size "更多" text; other skins leave the text empty and show only the
		// background drawable.
		if (SpaceActivity.skin == 1)
		{
			listViewFoot.setText("更多");
			listViewFoot.setTextSize(18);
			listViewFoot.setTextColor(0xffffffff);
		} else
		{
			listViewFoot.setText("");
		}
        // The button sits centred in a RelativeLayout with a 3-pixel top margin, and this wrapper
        // becomes the list footer.
        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin=3;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(listViewFoot, layoutParams);
		listViewFoot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 点击更多，每次多显示10条
				FindFriendResultManager.FocusIndex = userList.size() - 1;

				// With 10 rows shown, a click sets FocusIndex to 9 and asks for 20 rows on page 1.
				perPageCount = perPageCount + 10;
				sendHttpCmd();
			}
		});
	}

	/**
	 * Tip dialog whose OK both closes it and leaves this screen. It is shown only if not already
	 * showing.
	 */
	private void showMessageWindow(String tips)
	{
		final TlcyTipDialog dialog = new TlcyTipDialog(mainDC, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(tips);
		dialog.setOnlyOkPositiveMethod(
				context.getString(R.string.OK_Txt),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancleDialog();
				back();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Another user's id builds a MySpaceManager whose parent is the manager behind
	 * AdminData.mySpace, then calls initData, initDC and showOtherUserDC in that order. The user's
	 * own id enters AdminData.mySpace directly.
	 */
	private void intoOtherUserSpace(String userNum)
	{
		// 进入其他人的个人空间
		if (!AdminData.loginUserID.equals(userNum))
		{
			MySpaceManager mySapce = new MySpaceManager(context);
			mySapce.setUserID(userNum);
			mySapce.setParentManager((CommonManager) ((Space_BaseDC) AdminData.mySpace).manager);
			mySapce.initData();
			mySapce.initDC();
			mySapce.showOtherUserDC();
		}
		else
		{
			// 是自己就跳到自己空间
			enterDC(AdminData.mySpace);
		}
	}

	/**
	 * Reads the outer userList directly, so clearing or refilling that list in handleMessage
	 * changes what the rows show once the list is rebound or notified.
	 */
	private class serchResultAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater;

		public serchResultAdapter(Context context)
		{
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			// A null list counts as zero rows.
			return userList != null ? userList.size() : 0;
		}

		@Override
		public Object getItem(int i)
		{
			return userList.get(i);
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		/**
		 * Both mutators change the shared userList and refresh the rows at once.
		 */
		public void removeItem(int pos)
		{
			userList.remove(pos);
			this.notifyDataSetChanged();
		}

		public void addItem(TianlaiUserInfo item)
		{
			userList.add(item);
			this.notifyDataSetChanged();

		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent)
		{
			// Final copy of the position, read later by both click listeners of this row.
			final int index = pos;
			FindFriendResultManager.index1 = pos;
			// A position past the end returns convertView untouched, which can be null.
			if (userList == null || userList.size() <= pos) return convertView;
			TianlaiUserInfo userInfo = userList.get(pos);
			buttonViewHolder holder;
			// Inflates and looks up child views once per new row, then reuses them from the tag on
			// recycled rows.
			if (convertView == null)
			{
				convertView = mInflater.inflate(
						SpaceActivity.getLayoutId(R.layout.tianlai_userinfo_item), null);

				holder = new buttonViewHolder();
				holder.userIcon = (ImageView) convertView
						.findViewById(R.id.image);
				holder.userTv = (TextView) convertView
						.findViewById(R.id.userName);
				holder.genderTv = (TextView) convertView
						.findViewById(R.id.userInfo_gender);
				holder.ageTv = (TextView) convertView
						.findViewById(R.id.userInfo_age);
				holder.maritalStatusTv = (TextView) convertView
						.findViewById(R.id.userInfo_maritalStatus);
				holder.locationTv = (TextView) convertView
						.findViewById(R.id.userInfo_location);

				holder.addBtn = (Button) convertView.findViewById(R.id.addBtn);

				convertView.setTag(holder);
			}
			else
				holder = (buttonViewHolder) convertView.getTag();

			// Kept on the holder so the row click can read the id from the clicked view's tag.
			holder.userID = userInfo.getUid();
			final ImageLoader imageLoad = new ImageLoader();
			// 设置头像
			holder.userIcon.setImageBitmap(imageLoad.loadImg(userInfo
					.getHeadimg(),holder.userIcon));

			holder.userTv.setText(userInfo.getNickname());

			holder.genderTv.setText(userInfo.getSex());

			holder.ageTv.setText(userInfo.getAge());


			holder.maritalStatusTv.setText(userInfo.getMaritalstatus());
			holder.locationTv.setText(userInfo.getCity());

			// Attention "1" means followed. Skin 0 uses red or black text, other skins white, and
			// background and label switch between follow and followed.
			if("1".equals(userInfo.getAttention()))
			{
				if(SpaceActivity.skin == 0)
				{
					holder.addBtn.setTextColor(Color.RED);
				}else
				{
					holder.addBtn.setTextColor(0xffffffff);
				}
				holder.addBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.paycloseattention_btn));
				holder.addBtn.setText(context.getText(R.string.PayCloseAttentionText));
			}else
			{
				if(SpaceActivity.skin == 0)
				{
					holder.addBtn.setTextColor(Color.BLACK);
				}else
				{
					holder.addBtn.setTextColor(0xffffffff);
				}
				holder.addBtn.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.attention_btn_style));
				holder.addBtn.setText(context.getString(R.string.addConcernBtnText));
			}
			// The button's tag holds this row's user, and the click handler reads it back at click
			// time.
			holder.addBtn.setTag(userInfo);
			holder.addBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					info = (TianlaiUserInfo) view.getTag();
					LogInfo.LogOut("info ="+info);
					LogInfo.LogOut("info.getAttention() ="+info.getAttention());
					if (info != null)
					{
						String uid = info.getUid();
						// A null id or the user's own id shows a dialog instead of sending a
						// request.
						if (uid == null || uid.equals(AdminData.loginUserID))
						{
							final TlcyDialog dialog = new TlcyDialog(context);
							dialog.setMessageText("您不需要关注自己");
							dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
							dialog.show();
						}else
						{
									// index is this row's position. index1 is set to it just
									// before the request; the 107 reply marks the user in info. The
									// request has no parser, and its reply comes back to this
									// manager.
									if(!"1".equals(userList.get(index).getAttention()))
									{
										index1 = index;
										ParamAddAttention param = new ParamAddAttention();
										param.setUid(AdminData.loginUserID);
										param.setTargetid(uid);
										CommandEngine httpCmd = new CommandEngine(107,
												param,null,me);
										httpCmd.send();
									}
						}
					}

				}
			});

			// The row's tag is its holder, so the click reads the id bound in the latest getView.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// 点击listView 进入空间
					String userNum = ((buttonViewHolder) view.getTag()).userID;
					if (userNum == null) return;
					if (userNum.equals(AdminData.loginUserID))
					{
						final TlcyDialog dialog = new TlcyDialog(context);
						dialog.setMessageText("已是您自己的空间!");
						dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
						dialog.show();
					}
					else
					{
						// Records this row so the next result bind selects it.
						FindFriendResultManager.FocusIndex = index;
						intoOtherUserSpace(userNum);
					}
				}
			});
			return convertView;
		}

		private class buttonViewHolder
		{
			private ImageView userIcon;
			private TextView userTv;
			private TextView genderTv;
			private TextView ageTv;
			private TextView maritalStatusTv;
			private TextView locationTv;
			private Button addBtn;

			private String userID;
		}

	}

	/**
	 * Always asks for page "1" with pagecount set to the current page size; after two "more"
	 * clicks that is page "1", pagecount "30".
	 */
	private void getParam()
	{
		if (this.SearchWhithWhitchType == 0)
		{
			Pparam.page = "1";
			Pparam.pagecount = String.valueOf(perPageCount);
		}
		else if (this.SearchWhithWhitchType == 1)
		{
			Cparam.page = "1";
			Cparam.pagecount = String.valueOf(perPageCount);
		}
		else if (this.SearchWhithWhitchType == 2)
		{
			Iparam.page = "1";
			Iparam.pagecount = String.valueOf(perPageCount);
		}

	}

	/**
	 * Each overload fills only its own search kind; settypesearch picks which one sendHttpCmd
	 * uses, so the two must agree.
	 */
	public void setParam(ParamFindByCondition other)
	{
		this.Cparam = other;
	}

	public void setParam(ParamFindByInterest other)
	{
		this.Iparam = other;
	}

	public void setParam(ParamFindByPrecision other)
	{
		this.Pparam = other;
	}

	public void settypesearch(int type)
	{
		this.SearchWhithWhitchType = type;

	}

}
