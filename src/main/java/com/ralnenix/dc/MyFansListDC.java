/*
 * Shows the current user's fans in a paged list with back and home buttons, plus a centered "more"
 * button that sits in the list footer only while more pages remain. Each refreshDC call receives
 * the whole list so far and decides whether the footer is needed. It then either builds a new
 * adapter with a click listener or just notifies the existing one. The owner supplies the footer
 * button's click handling through setMoreButtonHandle.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.UserConcernList;
import com.ralnenix.engine.UserConcernAdapter;
import com.ralnenix.engine.Utils;
import com.ralnenix.manager.MyFansListManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.util.List;

public class MyFansListDC extends Space_BaseDC {
    public ListView fansList;    
    private UserConcernAdapter fansAdapter;    
    private Button back,homebtn;
    /**
     * Footer button for loading the next page; it has no click listener until setMoreButtonHandle
     * is called.
     */
    private Button moreButton;    
    /**
     * Wrapper that holds moreButton as the footer view, so the same instance can be added and
     * removed across refreshes.
     */
    private RelativeLayout relativeLayout;
    public MyFansListDC(Context context, int layoutid, Space_BaseManager manager) {
        super(context, layoutid, manager);
        back = (Button)findViewById(R.id.returnButton);
        back.setTypeface(getTypeFace());
        back.setText("返回");
        back.setOnClickListener(this);
        homebtn = (Button)findViewById(R.id.homebtn);
        homebtn.setTypeface(getTypeFace());
        homebtn.setText(context.getString(R.string.firstpageStr));
        homebtn.setOnClickListener(this);

        fansList = (ListView) this.findViewById(R.id.dataList);
        
        moreButton = new Button(context);
        moreButton.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.button_more_style));
        // Skin 1 shows white text of size 18; other skins show no text and rely on the background
        // drawable alone.
        if(SpaceActivity.skin == 1)
        {
        	moreButton.setText("更多");
        	moreButton.setTextSize(18);
        	moreButton.setTextColor(-1);
        }else
        {
        	moreButton.setText("");
        }
        
        
        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin=3;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(moreButton, params);
    }
    
    public void refreshDC(final List<UserConcernList> list)
    {    	
    	// Any footer is removed first so it is re-added at most once, and only when another page
    	// exists.
    	if(fansList.getFooterViewsCount()>0)
    	{
    		fansList.removeFooterView(relativeLayout);
    	}
    	int count = list.size();
    	int size = 0;
    	if(list.size()>0)
    	{
    		// The total page count is read from the first entry only.
    		int totalCount =  list.get(0).getPageCount();    		
    		// pages loaded so far, 20 entries per page
    		size = (count+20-1)/20;
    		// Example: 45 entries give (45+19)/20 = 3 loaded pages; with a total of 5 the footer
    		// is added, with a total of 3 it is not.
    		if(size < totalCount)
    		{
    			fansList.addFooterView(relativeLayout);
    		}    		
    	}else
    	{
    		// An empty list forces a fresh adapter below, since size stays 0.
    		fansAdapter = null;
    	}
    	// A single loaded page is treated as a fresh first load, so the adapter is rebuilt instead
    	// of reused.
    	if(size==1&&fansAdapter!=null)
    	{
    		fansAdapter=null;
    	}
    	if(fansAdapter == null)
        {
    		final MyFansListManager mainManager = (MyFansListManager)manager;
        	fansAdapter = new UserConcernAdapter(context, list,UserConcernList.ConcernType.FANSLIST,(MyFansListManager)manager);
        	fansList.setAdapter(fansAdapter);
        	fansList.setScrollingCacheEnabled(false);
        	fansList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        		@Override
        		public void onItemClick(AdapterView<?> parent, View view,
        				int position, long id) {
        			// the "more" footer row has no list entry
        			if(position >= list.size())
        			{
        				return;
        			}
        			// Clicks index into the list captured when this adapter was built, not into
        			// lists passed to later refreshes.
        			String userId = list.get(position).getUid();
    		        // Tapping your own entry shows a notice instead of opening a space.
    		        if(userId.equals(AdminData.loginUserID))
    		        {
    		        	TlcyDialog dialog = new TlcyDialog(context);
    		            dialog.setMessageText("已是您自己的空间!");
    		            dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
    		            dialog.show();
    		        }else
    		        Utils.intoOtherUserSpace(userId, mainManager,context);
        		}
        	});
        }else
        {
        	// Later pages reuse the adapter and only notify it of the change.
        	fansAdapter.notifyDataSetChanged();
        }                
    }
    
    public void notifyDataSetChanged()
    {
    	// Does nothing until refreshDC has built an adapter.
    	if(fansAdapter != null)
    	{
    		fansAdapter.notifyDataSetChanged();
    	}
    }
	
	public void setMoreButtonHandle(View.OnClickListener ocl)
	{
		moreButton.setOnClickListener(ocl);
	}
}
