/*
 * Runs a search screen that finds users by favourite song, singer or food. The search button
 * checks that one field is filled, then builds a ParamFindByInterest and opens a new
 * FindFriendResultManager to show the matches. The class also keeps its own result list.
 * sendHttpCmd sends command 132 through CommandEngine. When handleMessage gets what 61460 with
 * arg1 132, it copies the parsed users into userList, which the inner adapter draws. Call
 * initData, or initData(type, id), before any reply arrives, because they create userList and the
 * footer. initDC must run before showDC.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.TianlaiUserInfo;
import com.ralnenix.dc.FindByInterestDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.Utils;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamFindByInterest;
import com.ralnenix.engine.parser.SearchUserParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;

public class FindByInterestManager extends CommonManager {
    /**
     * Set only by initData(int, String) and passed on unchanged to FindFriendResultManager and
     * AuthenticationSendManager.
     */
    public String roomId;
    /**
     * Row buttons say "add friend" only for 1; the duplicate check runs only for 1 or 2.
     */
    public int curOperationType;//1是好友，2是房间用户
    FindByInterestDC mainDC;

    private CommandEngine httpCmd;
    private SearchUserParser searchResult;
    private ArrayList<TianlaiUserInfo> userList;
    private serchResultAdapter resultAdapter;

    private Button listViewFoot;
    private RelativeLayout relativeLayout;
    /**
     * Starts at 0 and grows by 10 on each footer click, so the first click asks for 10 and the
     * second for 20.
     */
    private int perPageCount;

    public FindByInterestManager(Context c) {
        super(c);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only this what/arg1 pair is handled; 132 is the same id sendHttpCmd gives CommandEngine,
        // so the result is read back as a SearchUserParser.
        if (msg.what == 61460) {
            switch (msg.arg1) {
                case 132:
                    searchResult = (SearchUserParser) httpCmd.getResult();
                    // Clearing first makes each reply replace the shown users instead of adding to
                    // them; sendHttpCmd always asks for page 1.
                    userList.clear();
                    for (TianlaiUserInfo entry : searchResult.getUserList()) {
                        userList.add(entry);
                    }
                    // Removing the footer first keeps it from being added twice. It comes back
                    // only while page is below pagecount: page 1 of 3 keeps the more button, page
                    // 3 of 3 drops it.
                    mainDC.resultListView.removeFooterView(relativeLayout);
                    if (searchResult.getPage() < searchResult.getPagecount()) {
                        mainDC.resultListView.addFooterView(relativeLayout);
                    }
                    // An empty result hides the divider line and shows a no-data tip instead of a
                    // blank list.
                    if (userList.size() > 0) {
                        mainDC.lineTv.setVisibility(View.VISIBLE);
                    } else {
                        mainDC.lineTv.setVisibility(View.INVISIBLE);
                        showMessageWindow(context.getString(R.string.noDataFound));
                    }
                    // Setting the adapter again makes the list redraw from the refreshed userList
                    // and pick up the current footer.
                    mainDC.resultListView.setAdapter(resultAdapter);
                    break;
            }
        }
    }

    @Override
    public void initDC() {
        mainDC = new FindByInterestDC(context, SpaceActivity.getLayoutId(R.layout.find_by_interest), this);
        // The adapter uses mainDC.context, so the DC has to be built first.
        resultAdapter = new serchResultAdapter(mainDC.context);
        mainDC.resultListView.setScrollingCacheEnabled(false);
    }

    @Override
    public void initData() {
        // The footer must exist before a reply, because handleMessage adds and removes
        // relativeLayout.
        initListViewFootButton();
        userList = new ArrayList<TianlaiUserInfo>();
    }

    /**
     * Same setup as initData(), and it also records the mode and room id that the row buttons and
     * the result screen need.
     */
    public void initData(int type, String id) {
        curOperationType = type;
        roomId = id;
        initListViewFootButton();
        userList = new ArrayList<TianlaiUserInfo>();
    }

    @Override
    public void showDC() {
        enterDC(mainDC);
    }

    @Override
    public void onClicked(int id) {
        switch (id) {
            case R.id.searchBtn:
                //按兴趣查询
                if (inputCompleteCheck()) {
                    ParamFindByInterest param = new ParamFindByInterest();
                    param.favoriteSong = mainDC.favoriteSongEt.getText().toString();
                    param.favoriteSinger = mainDC.favoriteSingerEt.getText().toString();
                    param.favoriteFood = mainDC.favoriteFoodEt.getText().toString();
                    param.userid = getUserInfo().getId();
                    FindFriendResultManager myInfoDetailManager = new FindFriendResultManager(context);
                    myInfoDetailManager.setUserInfo(getUserInfo());
                    // The precision search passes 0 here, this screen passes 2.
                    myInfoDetailManager.settypesearch(2);
                    myInfoDetailManager.setParam(param);
                    myInfoDetailManager.setParentManager(getParentManager());
                    // Same order as this manager's own lifecycle: data first, then the DC, then
                    // show.
                    myInfoDetailManager.initData(curOperationType, roomId);
                    myInfoDetailManager.initDC();
                    myInfoDetailManager.showDC();
                } else {
                    showMessageWindow(context.getString(R.string.searchTipTxt));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the same query as the search button, with paging added; page is fixed at "1" and only
     * pagecount changes, following perPageCount.
     */
    private void sendHttpCmd(String pagecount) {
        ParamFindByInterest param = new ParamFindByInterest();
        param.favoriteSong = mainDC.favoriteSongEt.getText().toString();
        param.favoriteSinger = mainDC.favoriteSingerEt.getText().toString();
        param.favoriteFood = mainDC.favoriteFoodEt.getText().toString();
        param.page = "1";
        param.pagecount = pagecount;
        if (httpCmd != null) {
            httpCmd = null;
        }
        // The 132 here is the arg1 that handleMessage waits for, and the new SearchUserParser is
        // what httpCmd.getResult() later returns.
        httpCmd = new CommandEngine(132, param, new SearchUserParser(), this);
        httpCmd.send();
    }

    private void intoOtherUserSpace(String userID) {
        Utils.intoOtherUserSpace(userID, this, context);
    }

    /**
     * Reads the outer userList directly, so it shows whatever handleMessage stored last; getCount
     * gives 0 before initData creates the list.
     */
    private class serchResultAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public serchResultAdapter(Context c) {
            mContext = c;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return userList != null ? userList.size() : 0;
        }

        public Object getItem(int position) {
            return userList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Both mutators change the shared userList, then notify so the list redraws.
         */
        public void removeItem(int position) {
            userList.remove(position);
            notifyDataSetChanged();
        }

        public void addItem(TianlaiUserInfo item) {
            userList.add(item);
            notifyDataSetChanged();
        }

        /**
         * Rows are reused: the holder stored in the view tag saves findViewById calls, and every
         * field is rewritten for the current position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            buttonViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tianlai_userinfo_item, null);
                holder = new buttonViewHolder();
                holder.userIcon = (ImageView) convertView.findViewById(R.id.image);
                holder.userTv = (TextView) convertView.findViewById(R.id.userName);
                holder.genderTv = (TextView) convertView.findViewById(R.id.userInfo_gender);
                holder.ageTv = (TextView) convertView.findViewById(R.id.userInfo_age);
                holder.maritalStatusTv = (TextView) convertView.findViewById(R.id.userInfo_maritalStatus);
                holder.locationTv = (TextView) convertView.findViewById(R.id.userInfo_location);
                holder.addBtn = (Button) convertView.findViewById(R.id.addBtn);
                convertView.setTag(holder);
            } else
                holder = (buttonViewHolder) convertView.getTag();
            // recycled rows must point at the user now shown
            holder.userID = userList.get(position).getUid();
            ImageLoader imageLoader = new ImageLoader();
            holder.userIcon.setImageBitmap(imageLoader.loadImg(userList.get(position).getHeadimg(), holder.userIcon));
            holder.userTv.setText(userList.get(position).getNickname());
            holder.genderTv.setText(userList.get(position).getSex());
            holder.ageTv.setText(userList.get(position).getAge());
            holder.maritalStatusTv.setText(userList.get(position).getMaritalstatus());
            holder.locationTv.setText(userList.get(position).getCity());
            // The button carries the row's user as its tag, so a click reads the user shown at
            // that moment, not a captured position.
            holder.addBtn.setTag(userList.get(position));
            if (curOperationType == 1) {
                holder.addBtn.setText(context.getString(R.string.addFriendBtnTxt));
            } else {
                holder.addBtn.setText(context.getString(R.string.inviteJoinTxt));
            }
            holder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TianlaiUserInfo info = (TianlaiUserInfo) v.getTag();
                    if (info != null) {
                        // Acting on the logged-in user's own entry is refused with an
                        // operation-failed tip.
                        if (info.getUid().equals(AdminData.loginUserID)) {
                            showMessageWindow(context.getString(R.string.OperationFailTxt));
                            return;
                        } else if (curOperationType == 1) {
                            // The parent manager must be an AddFriendManager or the cast throws
                            // ClassCastException; friendCheck by user name stops repeat friend
                            // requests.
                            if (((AddFriendManager) getParentManager()).friendCheck(info.getUname())) {
                                showMessageWindow(info.getNickname() + context.getString(R.string.repeatAddFriendTipTxt));
                                return;
                            }
                        } else if (curOperationType == 2) {
                            // For room mode the same parent checks room membership by user name
                            // before inviting.
                            if (((AddFriendManager) getParentManager()).roomUserCheck(info.getUname())) {
                                showMessageWindow(info.getNickname() + context.getString(R.string.repeatAddRoomUserTipTxt));
                                return;
                            }
                        }

                        // Reached only when no check returned: a new AuthenticationSendManager
                        // gets the user, mode and room id and is shown.
                        AuthenticationSendManager item = new AuthenticationSendManager(context);
                        item.initData(info, curOperationType, roomId);
                        item.initDC();
                        item.showDC();
                    }
                }
            });
            // Tapping the row outside the button opens that user's space, using the uid kept in
            // the holder.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String id = ((buttonViewHolder) v.getTag()).userID;
                    intoOtherUserSpace(id);
                }
            });
            return convertView;
        }

        private class buttonViewHolder {
            private String userID;
            private ImageView userIcon;
            private TextView userTv;
            private TextView genderTv;
            private TextView ageTv;
            private TextView maritalStatusTv;
            private TextView locationTv;
            private Button addBtn;
        }
    }

    /**
     * True when any of the three fields is non-empty; the else-if chain stops at the first filled
     * one. A field holding only spaces counts as filled.
     */
    public boolean inputCompleteCheck() {
        boolean ret = false;
        if (!"".equals(mainDC.favoriteSongEt.getText().toString())) {
            ret = true;
        } else if (!"".equals(mainDC.favoriteSingerEt.getText().toString())) {
            ret = true;
        } else if (!"".equals(mainDC.favoriteFoodEt.getText().toString())) {
            ret = true;
        }
        return ret;
    }

    /**
     * Each call builds a new dialog tied to mainDC, with a single OK button that closes it.
     */
    public void showMessageWindow(String tips) {
        final TlcyTipDialog builder = new TlcyTipDialog(mainDC, context);
        builder.setTitleText(context.getString(R.string.userTip));
        builder.setMessageText(tips);
        builder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancleDialog();
            }
        });
        if (!builder.isShowing())
            builder.show();
    }

    /**
     * Builds the more footer: a button centred horizontally with a 3-pixel top margin inside a
     * RelativeLayout. The wrapper, not the button, is what handleMessage adds and removes.
     */
    private void initListViewFootButton() {
        listViewFoot = new Button(context);
        listViewFoot.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.button_more_style));
        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 3;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(listViewFoot, layoutParams);
        listViewFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Presses ask for 10, then 20, 30 and so on; the log line records each new count.
                perPageCount = perPageCount + 10;
                Log.i("TL-pageCount", String.valueOf(perPageCount));
                sendHttpCmd(String.valueOf(perPageCount));
            }
        });

    }
}
