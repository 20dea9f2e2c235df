/*
 * Shows a paged list of one user's mood posts, 20 per page, optionally filtered by a scope chosen
 * from three tabs. getListData works out the next page from how many entries are already loaded
 * and sends command 111. The reply arrives in handleMessage as message 61460 with arg1 111, is
 * appended to profiles, and the view is refreshed. Setting profiles to null, or clearing it, makes
 * the next request start again at page 1. Other messages update single rows or trigger that reset.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserProfileList;
import com.ralnenix.dc.MyMoodListDC;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamMyMoodList;
import com.ralnenix.engine.parser.UserProfileListParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;
import java.util.List;

public class MyMoodListManager extends CommonManager
{
	private MyMoodListDC myMoodListDC;
	private MyBasicInfo userInfo;
	private List<UserProfileList> profiles;
	/**
	 * Latest list request; replies read their result from here.
	 */
	private CommandEngine httpCmd;
	public int position_current_mood = 0;
	/**
	 * Scope sent with each request; the tabs pass 0, 1 or 2 through the view's type selector.
	 */
	private int currentScope = 0;
	/**
	 * A private message code this manager posts to itself when viewing is not permitted.
	 */
	private final int AUTHFLAG=6521119;

	public MyMoodListManager(Context context)
	{
		super(context);
	}

	@Override
	public void initDC()
	{
		myMoodListDC = new MyMoodListDC(context, SpaceActivity.getLayoutId(R.layout.common_list_mood_layout), this);
		position_current_mood = 0;
		myMoodListDC.headbtnLayout.setVisibility(View.VISIBLE);

		myMoodListDC.setUserInfo(userInfo);
		myMoodListDC.setParentManager(getParentManager());
		// The more button asks for the next page, which getListData works out from the current
		// list size.
		myMoodListDC.setMoreButtonHandle(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getListData();
			}
		});
	}

	@Override
	public void initData()
	{
		// A user set by the caller is kept; otherwise the base manager's user is used.
		if (userInfo == null)
		{
			userInfo = getUserInfo();
		}
		getListData();
	}

	@Override
	public void showDC()
	{
		enterDC(myMoodListDC);
		myMoodListDC.headbtnLayout.setVisibility(View.VISIBLE);
		myMoodListDC.SpaceTitleChange();
	}

	@Override
	public void onClicked(int id)
	{
		switch (id)
		{
		case R.id.homebtn:
			SpaceActivity.application.quit();
			break;
		case R.id.returnButton:
			back();
			break;
		case R.id.editButton:
			MoodEditManager moodEditManager = new MoodEditManager(context);
			moodEditManager.setParentManager(this);
			moodEditManager.initData();
			moodEditManager.initDC();
			moodEditManager.showDC();
			break;
		case R.id.TvAll:
			myMoodListDC.TypeSelectMood(0);
			myMoodListDC.updateButtonText(R.id.TvAll);
			break;
		case R.id.TvMusic:
			myMoodListDC.updateButtonText(R.id.TvMusic);
			myMoodListDC.TypeSelectMood(1);
			break;
		case R.id.TvImage:
			myMoodListDC.updateButtonText(R.id.TvImage);
			myMoodListDC.TypeSelectMood(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Appends one page to profiles, creating the list if needed. An empty or null page only shows
	 * the no-data hint and leaves existing entries in place.
	 */
	private void setDataList(List<UserProfileList> list)
	{
		if (profiles == null)
		{
			profiles = new ArrayList<UserProfileList>();
		}
		TextView hint = (TextView) myMoodListDC.findViewById(R.id.noData);
		if (list == null || list.size() == 0)
		{
			hint.setVisibility(View.VISIBLE);
			return;
		}
		if (hint.getVisibility() == View.VISIBLE)
		{
			hint.setVisibility(View.GONE);
		}
		for (UserProfileList info : list)
		{
			profiles.add(info);
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		CommonManager parent = getParentManager();
		switch (msg.what)
		{
		case CommandEngine.NETWORK_NOT_FOUND:
			showAlertDialog(context.getResources().getString(R.string.networkerror));
			break;
		case 61461:
			showAlertDialog(context.getResources().getString(R.string.unknowError));
			break;
		case 61464:
			// These single-row updates pass the row index in arg2 and the new value as the string
			// form of obj.
			myMoodListDC.setComments(msg.arg2, msg.obj.toString());
			break;
		case 61468:
			myMoodListDC.setCopyTimes(msg.arg2, msg.obj.toString());
			break;

		case 61466:
			// Only a pending update causes a reload; the list is dropped so the request starts
			// again at page 1.
			if (getUpdateType() != 0)
			{
				setUpdateType(0);
				profiles = null;
				getListData();
			}
			break;
		case 61462:
			profiles = null;
			getListData();
			// After the reload starts, the parent is given update type 2056.
			parent.setUpdateType(2056);
			break;
		case 61465:
			profiles = null;
			getListData();
			parent.setUpdateType(2056);
			break;
		case 61467:
			myMoodListDC.setViewCount(msg.arg2, msg.obj.toString());
			break;
		case 61460:
			if (msg.arg1 == 111)
			{
				List<UserProfileList> tempList = (List<UserProfileList>) httpCmd.getResult();
				// An empty page shows an alert and does not touch the list or the hint.
				if (tempList != null && tempList.size() != 0)
				{
					setDataList(tempList);
					myMoodListDC.refreshDC(profiles);
				}
				else
				{
					showAlertDialog(context.getString(R.string.nodataforshare));
				}
			}
			break;
		case AUTHFLAG:
			TextView hint = (TextView) myMoodListDC.findViewById(R.id.noData);
			hint.setVisibility(View.VISIBLE);
			hint.setText("该好友没有开放查看权限");
			break;
		default:
			break;
		}
	}

	public void onMoodTypeSelected(int i)
	{
		if (profiles != null)
		{
			// Emptying the list, and not setting it to null, still makes the next page 1, because
			// getListData treats a size of 0 like no list.
			profiles.clear();
			myMoodListDC.notifyDataSetChanged();
		}
		myMoodListDC.SpaceTitleGone();
		currentScope = currentScope = i;
		getListData();
	}

	private void getListData()
	{
		// 获取权限码
		if (getUserInfo() != null)
		{

			// The permission check runs only when getUserInfo() is not the logged-in user and its
			// auth info marks the mood list as -1. In that case no request is sent.
			if (!TextUtils.equals(getUserInfo().getId(), AdminData.loginUserID))
			{
				if (getUserAuthInfo() != null)
				{
					if (getUserAuthInfo().getMoodlist() == -1)
					{
						this.sendEmptyMessage(AUTHFLAG);
						return;
					}
				}
			}
		}
		int currentPage = 0;
		int count = 0;
		if (profiles == null)
		{
			count = 0;
		}
		else
		{
			count = profiles.size();
		}
		if (count == 0)
		{
			currentPage = 1;

		}
		else
		{
			// The page after the last loaded one. For example, 20 entries give (20+19)/20+1 = 2,
			// and 25 entries give (25+19)/20+1 = 3.
			currentPage = (count + 20 - 1) / 20 + 1;
		}

		ParamMyMoodList params = new ParamMyMoodList();
		// The uid comes from the userInfo field, while the permission check above uses
		// getUserInfo().
		params.setUid(userInfo.getId());
		params.setPage(currentPage);
		params.setPagecount(20);
		params.scope = currentScope;
		// A new request replaces a pending one, so a reply never reads another request's result.
		if (httpCmd != null)
		{
			httpCmd.cancel();
		}
		httpCmd = new CommandEngine(111, params, new UserProfileListParser(
				UserProfileList.ProfileType.MOODLIST), this);
		httpCmd.send();
	}

	public MyMoodListDC getMyMoodListDC()
	{
		return myMoodListDC;
	}

	public void setMyMoodListDC(MyMoodListDC myMoodListDC)
	{
		this.myMoodListDC = myMoodListDC;
	}

}
