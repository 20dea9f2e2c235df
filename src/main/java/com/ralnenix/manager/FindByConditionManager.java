/*
 * Runs a search-by-condition screen. It reads the chosen spinner values into a
 * ParamFindByCondition. The search button hands that parameter to a FindFriendResultManager. The
 * list's footer button instead sends command 131 from here and shows the parsed users in this
 * screen's list. Each row's add button sends command 107 for that row's user, and handleMessage
 * turns command outcomes into dialogs. initDC must run before getParam, which reads mainDC and
 * userInfo. initData must run before a 131 result arrives, because the handler clears userList.
 * The adapter, the handler and the row listeners share userList, info and curOperationType.
 */
package com.ralnenix.manager;

import android.content.Context;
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
import com.ralnenix.dc.FindByConditionDC;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.Utils;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddAttention;
import com.ralnenix.engine.command.ParamFindByCondition;
import com.ralnenix.engine.parser.SearchUserParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;

public class FindByConditionManager extends CommonManager {
    /**
     * View controller holding the spinners, the result list and lineTv; created in initDC and read
     * by getParam, the handler and showMessageWindow.
     */
    FindByConditionDC           mainDC;
    private serchResultAdapter  resultAdapter;
    private CommandEngine       httpCmd;
    /**
     * Parser of the most recent 131 response; replaced on every response.
     */
    private SearchUserParser    searchResult;
    /**
     * Rows shown by the adapter; created by initData and refilled by the 131 handler.
     */
    private ArrayList<TianlaiUserInfo> userList;
    /**
     * Set by initData(int, String): 1 labels each row button with the follow text, any other value
     * with the invite text; also passed on to the results manager.
     */
    public int                  curOperationType;
    public String               roomId;
    public MyBasicInfo          userInfo;
    /**
     * Starts at the int default 0 and grows by 10 per footer click before the request is sent, so
     * two clicks send pagecount "20".
     */
    private int                 perPageCount;
    private Button              listViewFoot;
    /**
     * This wrapper, not the button itself, is what gets added to and removed from the list footer.
     */
    private RelativeLayout      relativeLayout;
    /**
     * User whose add button was tapped last; the 107 handler marks this user followed, so a newer
     * tap before the reply changes which user is marked.
     */
    private TianlaiUserInfo     info;
    private TlcyDialog          dialog;
    /**
     * Lets the anonymous row listeners pass this manager as the handler of their commands.
     */
    private FindByConditionManager me   = this;

    public FindByConditionManager(Context c) {
        super(c);
    }

    @Override
    public void handleMessage(Message msg) {

        // command completed; arg1 holds the command id
        if (msg.what == 61460) {

            switch (msg.arg1) {
                case 131:
                    // The cast holds because sendHttpCmd builds command 131 with a
                    // SearchUserParser.
                    searchResult = (SearchUserParser) httpCmd.getResult();
                    // The list is replaced, not appended to, because every request asks for page 1
                    // with a growing pagecount, so a pagecount of 20 returns the first 20 users
                    // and replaces the 10 shown.
                    userList.clear();
                    for (TianlaiUserInfo item : searchResult.getUserList()) {
                        userList.add(item);
                    }
                    // Removing first keeps the footer from being added twice. It is re-added only
                    // while pages remain: page 1 of 3 keeps it, page 3 of 3 drops it.
                    mainDC.resultListView.removeFooterView(relativeLayout);
                    if (searchResult.getPage() < searchResult.getPagecount()) {
                        mainDC.resultListView.addFooterView(relativeLayout);
                    }
                    if (userList.size() > 0) {
                        mainDC.lineTv.setVisibility(View.VISIBLE);

                    } else {
                        mainDC.lineTv.setVisibility(View.INVISIBLE);
                        showMessageWindow(context.getString(R.string.noDataFound));
                    }
                    // The adapter is set again after the footer change, so the list rebinds to the
                    // refilled rows.
                    mainDC.resultListView.setAdapter(resultAdapter);
                    break;
                case 107:
                    // Marks the cached row user as followed.
                    info.setAttention("1");
                    LogInfo.LogOut("info.getAttention() =" + info.getAttention());
                    dialog = new TlcyDialog(context);
                    dialog.setTitleText(context.getString(R.string.hint));
                    dialog.setMessageText(context.getString(R.string.addAttentionSucc));
                    dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
                        @Override
                        public void onClick() {
                            // The shared ATTENTION_UPDATE flag is set only from the OK callback,
                            // not when the success dialog first shows.
                            AdminData.ATTENTION_UPDATE = true;
                        }
                    });
                    dialog.show();
                    break;
                default:
                    break;
            }
        }else if (msg.what == 61469)
        {
            // user is already being followed
            LogInfo.LogOut("info.getAttention() =" + info.getAttention());
            // Same dialog shape as the success case, but info's attention value is left unchanged.
            dialog = new TlcyDialog(context);
            dialog.setTitleText(context.getString(R.string.hint));
            dialog.setMessageText(context.getString(R.string.userHasBeenConcerned));
            dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
                @Override
                public void onClick() {

                }
            });
            dialog.show();
        }
        else if (msg.what == 61461) {
            // Any 61461 message gets the generic error text, whatever the command.
            dialog = new TlcyDialog(context);
            dialog.setTitleText(context.getString(R.string.hint));
            dialog.setMessageText(context.getString(R.string.unknowError));
            dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
                @Override
                public void onClick() {

                }
            });
            dialog.show();
        } else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
            // A local variable here shadows the dialog field, so the field keeps the earlier
            // dialog, and the OK button has no listener.
            TlcyDialog dialog = new TlcyDialog(context);
            dialog.setTitleText(context.getString(R.string.hint));
            dialog.setMessageText(context.getString(R.string.networkerror));
            dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), null);

            dialog.show();

        }

    }

    @Override
    public void initDC() {

        // Passing this makes the manager the receiver of widget clicks, which arrive in onClicked.
        mainDC = new FindByConditionDC(context, SpaceActivity.getLayoutId(R.layout.find_by_condition), this);
        userInfo = getUserInfo();
        resultAdapter= new serchResultAdapter(mainDC.context);
        mainDC.resultListView.setScrollingCacheEnabled(false);
    }

    @Override
    public void initData() {
        initListViewFootButton();
        userList = new ArrayList<TianlaiUserInfo>();
    }

    /**
     * Also records the operation type and room id, which onClicked forwards to the results
     * manager.
     */
    public void initData(int type, String roomId) {
        curOperationType = type;
        this.roomId = roomId;
        initListViewFootButton();
        userList = new ArrayList<TianlaiUserInfo>();
    }

    @Override
    public void showDC() {
        enterDC(mainDC);
    }

    @Override
    public void onClicked(int widgetID) {
        switch (widgetID) {
            case R.id.searchBtn:
                // At least one criterion must be chosen; otherwise a tip asks for one.
                if (inputCompleteCheck()) {
                    // Results open in a new manager rather than this screen's list. Its setters
                    // run first, then initData, initDC and showDC.
                    FindFriendResultManager myInfoDetailManager = new FindFriendResultManager(context);
                    myInfoDetailManager.setUserInfo(userInfo);
                    myInfoDetailManager.settypesearch(1);
                    myInfoDetailManager.setParam(getParam());
                    myInfoDetailManager.setParentManager(getParentManager());
                    myInfoDetailManager.initData(curOperationType,roomId);
                    myInfoDetailManager.initDC();
                    myInfoDetailManager.showDC();
                } else {
                    showMessageWindow(context.getString(R.string.searchTipTxt));
                }
                break;
        }
    }

    private void sendHttpCmd() {
        // Each call makes a fresh engine, and httpCmd keeps only the newest, whose result the 131
        // case reads.
        if (httpCmd != null) {
            httpCmd = null;
        }

        // The id 131 is the one matched in handleMessage.
        httpCmd = new CommandEngine(131, getParam(), new SearchUserParser(), this);
        httpCmd.send();
    }

    private void intoOtherUserSpace(String userID) {
       Utils.intoOtherUserSpace(userID, FindByConditionManager.this, context);
    }

    /**
     * True when any spinner is moved off its first entry. The online spinner is tested the same
     * way, with != 0.
     * getSelectedItemId returns a negative id only when nothing is selected.
     */
    public boolean inputCompleteCheck() {
        // The else-if chain stops at the first spinner found off its first entry.
        boolean ret = false;
        if (mainDC.ageSpn.getSelectedItemId() != 0) {
            ret = true;
        } else if (mainDC.genderSpn.getSelectedItemId() != 0) {
            ret = true;
        } else if (mainDC.userIconUploadSpn.getSelectedItemId() != 0) {
            ret = true;
        } else if (mainDC.horoscopeSpn.getSelectedItemId() != 0) {
            ret = true;
        } else if (mainDC.maritalStatusSpn.getSelectedItemId() != 0) {
            ret = true;
        } else if (mainDC.provinceSpn.getSelectedItemId() != 0) {
            ret = true;
        } else if (mainDC.citySpn.getSelectedItemId() != 0) {
            ret = true;
        } else if (mainDC.degreeSpn.getSelectedItemId() != 0) {
            ret = true;
        } else if (mainDC.onLineSpn.getSelectedItemId() != 0) {
            ret = true;
        }
        return ret;
    }

    public void showMessageWindow(String tips) {
        // The tip dialog is created against mainDC, so mainDC must exist before any tip is shown.
        final TlcyTipDialog builder = new TlcyTipDialog(mainDC, context);
        builder.setTitleText(context.getString(R.string.userTip));
        builder.setMessageText(tips);
        builder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        builder.cancleDialog();
                    }
                });
        // The check runs on a dialog created just above.
        if (!builder.isShowing()) {
            builder.show();
        }
    }

    private void initListViewFootButton(){
        listViewFoot = new Button(context);
        listViewFoot.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.button_more_style));
        relativeLayout=new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts a 3-pixel gap above the centred button.
        layoutParams.topMargin=3;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(listViewFoot,layoutParams);
        listViewFoot.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Asks for ten more rows than the last request and resends the whole search.
                perPageCount+=10;
                sendHttpCmd();
            }

        });
    }

    /**
     * Each spinner at id (or position) 0 becomes an empty string, meaning no filter; otherwise the
     * selected item's text or a mapped code is sent.
     */
    public ParamFindByCondition getParam(){
        ParamFindByCondition param = new ParamFindByCondition();

        if(mainDC.ageSpn.getSelectedItemId() == 0){
            param.age = "";
        }else{
            param.age = mainDC.ageSpn.getSelectedItem().toString();
        }
        if(mainDC.provinceSpn.getSelectedItemId() == 0){
            param.city    = "";
        }else{
            // The city filter joins both spinners as "province-city". The city spinner is read
            // only when a province is chosen.
            param.city    = mainDC.provinceSpn.getSelectedItem().toString();
            param.city    += "-";
            param.city    += mainDC.citySpn.getSelectedItem().toString();
        }
        if(mainDC.degreeSpn.getSelectedItemId() == 0){
            param.degree = "";
        }else{
            param.degree  = mainDC.degreeSpn.getSelectedItem().toString();
        }
        if(mainDC.userIconUploadSpn.getSelectedItemId() == 0){
            param.hasheadimg = "";
        }else{
            // Icon filter mapping: id 1 sends "1", id 2 sends "0", and any other id sends an empty
            // string.
            long itemId = mainDC.userIconUploadSpn.getSelectedItemId();
            if(itemId == 1){
                param.hasheadimg = "1";
            }else if(itemId == 2){
                param.hasheadimg = "0";
            }else{
                param.hasheadimg = "";
            }
        }
        if(mainDC.horoscopeSpn.getSelectedItemId() == 0){
            param.horoscope = "";
        }else{
            param.horoscope  = mainDC.horoscopeSpn.getSelectedItem().toString();
        }
        // Marital status and gender are tested by position rather than by item id.
        if(mainDC.maritalStatusSpn.getSelectedItemPosition() == 0){
            param.maritalstatus   = "";
        }else{
            param.maritalstatus   = mainDC.maritalStatusSpn.getSelectedItem().toString();
        }
        if(mainDC.onLineSpn.getSelectedItemId() == 0){
            param.online  = "";
        }else{
            // Online filter mapping: id 1 sends "1", id 2 sends "9", and anything else sends an
            // empty string.
            long itemId   = mainDC.onLineSpn.getSelectedItemId();
            if(itemId == 1){
                param.online  = "1";
            }else if(itemId == 2){
                param.online  = "9";
            }else{
                param.online  = "";
            }
        }
        if(mainDC.genderSpn.getSelectedItemPosition() > 0 ){
            param.sex    = mainDC.genderSpn.getSelectedItem().toString();
        }else{
            param.sex    = "";
        }
        // The page is always 1; paging is done only by enlarging pagecount.
        param.page      = "1";
        param.pagecount = String.valueOf(perPageCount);
        // userInfo comes from initDC, so getParam depends on initDC having run.
        param.userid    = userInfo.getId();

        return param;
    }

    /**
     * Adapter over the outer userList field, which it reads on every call rather than holding its
     * own copy.
     */
    private class serchResultAdapter extends BaseAdapter {
        private LayoutInflater   mInflater;
        private Context          mContext;

        public serchResultAdapter(Context c) {
            mContext = c;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reports zero rows while userList is still null before initData.
            return userList != null ? userList.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return userList.get(position);

        }

        @Override
        public long getItemId(int position) {

            // Item ids are the row positions.
            return position;
        }

        /**
         * Changes the shared list directly and then refreshes the list view.
         */
        public void removeItem(int position) {

            userList.remove(position);
            notifyDataSetChanged();

        }

        public void addItem(TianlaiUserInfo item) {

            userList.add(item);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            buttonViewHolder holder;
            // Inflates a row and caches its child views in a holder only when no recycled view is
            // passed in.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.tianlai_userinfo_item, null);
                holder = new buttonViewHolder();
                holder.userIcon = (ImageView) view.findViewById(R.id.image);
                holder.userTv = (TextView) view.findViewById(R.id.userName);
                holder.genderTv = (TextView) view.findViewById(R.id.userInfo_gender);
                holder.ageTv = (TextView) view.findViewById(R.id.userInfo_age);
                holder.maritalStatusTv = (TextView) view.findViewById(R.id.userInfo_maritalStatus);
                holder.locationTv = (TextView) view.findViewById(R.id.userInfo_location);
                holder.addBtn = (Button) view.findViewById(R.id.addBtn);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (buttonViewHolder) view.getTag();
            }
            holder.userID = userList.get(position).getUid();
            ImageLoader imageLoader =new ImageLoader();
            // A new ImageLoader is made for each bind, and its return value is set as the icon
            // bitmap.
            holder.userIcon.setImageBitmap(imageLoader.loadImg(userList.get(position).getHeadimg(), holder.userIcon));
            holder.userTv.setText(userList.get(position).getNickname());
            holder.genderTv.setText(userList.get(position).getSex());
            holder.ageTv.setText(userList.get(position).getAge());
            holder.maritalStatusTv.setText(userList.get(position).getMaritalstatus());
            holder.locationTv.setText(userList.get(position).getCity());
            // The user is stored on the button so its click reads the user bound at that moment,
            // even after the row is recycled.
            holder.addBtn.setTag(userList.get(position));
            if (curOperationType == 1) {
                holder.addBtn.setText(context.getString(R.string.addConcernBtnText));
            } else {
                holder.addBtn.setText(context.getString(R.string.inviteJoinTxt));
            }
            holder.addBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    info = (TianlaiUserInfo) v.getTag();
                    LogInfo.LogOut("info =" + String.valueOf(info));
                    LogInfo.LogOut("info.getAttention() =" + info.getAttention());
                    // The null check comes after both log lines, which already call
                    // info.getAttention().
                    if (info == null) {
                        return;
                    } else {
                        String strUid = info.getUid();
                        ParamAddAttention param = new ParamAddAttention();
                        // The follower id comes from AdminData.loginUserID, not from userInfo.
                        param.setUid(AdminData.loginUserID);
                        param.setTargetid(strUid);
                        // A local engine with a null parser: the 107 case reads no result, only
                        // the id in arg1.
                        CommandEngine httpCmd = new CommandEngine(107, param, null, me);
                        httpCmd.send();
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row's tag is its holder, so the id is the one from the latest bind.
                    String strUserID = ((buttonViewHolder) v.getTag()).userID;
                    intoOtherUserSpace(strUserID);
                }
            });
            return view;
        }

        /**
         * Caches a row's child views and the bound user id, so recycled rows skip findViewById.
         */
        private class buttonViewHolder {
            private Button   addBtn;
            private ImageView userIcon;
            private TextView genderTv;
            private TextView ageTv;
            private TextView maritalStatusTv;
            private TextView locationTv;
            private TextView userTv;
            private String   userID;

        }
    }
}
