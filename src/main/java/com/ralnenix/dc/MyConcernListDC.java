/*
 * Shows the list of users being followed, in pages of 20 rows, with a footer button whose click
 * action the caller supplies through setMoreButtonHandle. Each call to refreshDC either rebuilds
 * or refreshes the adapter for the new list and decides from the page count whether the footer
 * appears. Tapping a row opens that user's space unless it is the logged-in user.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.UserConcernList;
import com.ralnenix.engine.UserConcernAdapter;
import com.ralnenix.engine.Utils;
import com.ralnenix.manager.MyConcernListManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.util.List;

public class MyConcernListDC extends Space_BaseDC {
	private UserConcernAdapter concernAdapter;
	private ListView concernList;
	private Button back;
	private Button homebtn;
	private RelativeLayout relativeLayout;
	private Button moreButton;

	public MyConcernListDC(Context context, int layoutId,
			Space_BaseManager manager) {
		super(context, layoutId, manager);
		back = (Button) findViewById(R.id.returnButton);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		
		concernList = (ListView) findViewById(R.id.dataList);
		// The footer button and its wrapper layout are built once here; refreshDC adds or removes
		// the wrapper as the list footer.
		moreButton = new Button(context);
		moreButton.setBackgroundResource(R.drawable.button_more_style);
		// This second call replaces the background set on the line above.
		moreButton.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.button_more_style));
		
		// Only skin 1 gets visible text on the button.
		if (SpaceActivity.skin == 1) {
			moreButton.setText("更多");
			moreButton.setTextSize(18f);
			moreButton.setTextColor(Color.WHITE);
		}else {
			moreButton.setText("");
		}

		relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 3;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeLayout.addView(moreButton, layoutParams);
	}
	
	public void refreshDC(final List<UserConcernList> list) {
		// Removed first so the footer is never added twice across repeated refreshes.
		if (concernList.getFooterViewsCount() > 0) {
			concernList.removeFooterView(relativeLayout);
		}

		int count = list.size();
		int currenPages = 0;

		if (count > 0) {
			int totalPages = list.get(0).getPageCount();
			// 20 entries per page
			currenPages = (count + 20 - 1)
					/ 20;
			// Pages round up: 45 rows give (45 + 19) / 20 = 3 pages, so the footer is added when
			// the first entry reports 5 pages but not when it reports 3.
			if (currenPages < totalPages) {
				concernList.addFooterView(relativeLayout, null, false);
			}
		} else {
			// An empty list drops the adapter, so a new one is created for it below.
			concernAdapter = null;
		}

		// A list that fits in one page counts as a fresh first load and gets a new adapter; longer
		// lists keep the existing adapter and only notify it.
		if (currenPages == 1 && concernAdapter != null) {
			concernAdapter = null;
		}
		if (concernAdapter == null) {
			final MyConcernListManager mainManager = (MyConcernListManager) manager;
			concernAdapter = new UserConcernAdapter(context, list,
					UserConcernList.ConcernType.ATTENTIONLIST, mainManager);
			concernList.setAdapter(concernAdapter);
			concernList.setScrollingCacheEnabled(false);

			// This listener reads the list passed to the call that created the adapter; later
			// calls that only notify the adapter leave it in place.
			concernList
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							String userId = list.get(position).getAuid();
							// Tapping your own entry shows a message instead of navigating.
							if (userId.equals(AdminData.loginUserID)) {
								TlcyDialog dialog = new TlcyDialog(context);
								dialog.setMessageText("已是您自己的空间!");
								dialog.setOnlyOkPositiveMethod(context
										.getString(R.string.userTipOk));
								dialog.show();
							} else {
								Utils.intoOtherUserSpace(userId, mainManager,
										context);
							}

						}
					});
		} else {
			concernAdapter.notifyDataSetChanged();
		}
	}
	
	public void notifyDataSetChanged() {
		if (concernAdapter != null) {
			concernAdapter.notifyDataSetChanged();
		}
	}
	public void setMoreButtonHandle(View.OnClickListener ocl) {
		this.moreButton.setOnClickListener(ocl);
	}
}
