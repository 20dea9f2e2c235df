/*
 * Runs the mood list in a user's space. It sends paged list requests through CommandEngine, takes
 * each outcome in handleMessage and pushes the RecentEngine mood list into RecentContentDC. For
 * the logged-in user's own space the list arrives as moods; for another user it arrives as profile
 * items that transformMoodList converts. updateByType and the updateMood flag reload from page 1
 * and make the next page that arrives replace the list instead of extending it. Follow results,
 * comment and browse counters, edits and deletes arrive as other message codes and patch single
 * rows. initDC must run before initData and showDC, since both use mainDC.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ralnenix.common.AdminData;
import com.ralnenix.common.Constants;
import com.ralnenix.data.Information;
import com.ralnenix.data.Mood;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserProfileList;
import com.ralnenix.dc.RecentContentDC;
import com.ralnenix.engine.RecentEngine;
import com.ralnenix.engine.Utils;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamMyTrendsMessage;
import com.ralnenix.engine.command.ParamMyTrendsMood;
import com.ralnenix.engine.command.ParamUserBaseInfo;
import com.ralnenix.engine.parser.InformationParser;
import com.ralnenix.engine.parser.MoodListParser;
import com.ralnenix.engine.parser.UserBasicInfoParser;
import com.ralnenix.engine.parser.UserProfileListParser;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的空间数据控制层
 *
 */
public class RecentContentManager extends CommonManager {

    // 主界面
    public RecentContentDC mainDC;

    // 动态信息返回数据
    private CommandEngine moodListCmd;

    /**
     * Holds the last message-list request and is replaced on each call of getInformationList:
     * command 170 for the own space, 110 for another user.
     */
    private CommandEngine informationListCmd;

    /**
     * Holds the latest user-info request so that handleMessage case 101 can read its parsed
     * MyBasicInfo result.
     */
    private CommandEngine useInfoCmd;

    // 动态列表的查询范围
    public int currentType = 0;

    // 初始化各种类型的引擎
    public RecentEngine engine = new RecentEngine();

    // 是否需要更新情绪列表
    private boolean updateMood;

    public static enum CONTENT_TYPE {
        NONE, MOOD;
    }

    /**
     * Clears AdminData.ATTENTION_UPDATE so that a flag set earlier does not start the reload in
     * the 61466 branch of handleMessage.
     */
    public RecentContentManager(Context context) {
        super(context);

        // 重置个人资料更新标志
        AdminData.ATTENTION_UPDATE = false;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 carries the ID the finished CommandEngine was created with, so each case reads the
        // matching field: 101 reads useInfoCmd, and 104 and 111 read moodListCmd.
        if (msg.what == 61460) {
            switch (msg.arg1) {
                case 101: {
                    // A null result returns at once and leaves the list and footer untouched.
                    // Otherwise only the attention and fan counts are copied into the shown user's
                    // info before the list is redrawn.
                    MyBasicInfo useInfo = (MyBasicInfo) useInfoCmd.getResult();
                    if (useInfo != null) {
                        getUserInfo().setAttentionNum(useInfo.getAttentionNum());
                        getUserInfo().setFansNum(useInfo.getFansNum());
                    } else {
                        return;
                    }
                    if (mainDC != null) {
                        mainDC.refreshDC(engine.getMoodList());
                        mainDC.listViewFoot.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 104: {
                    if (moodListCmd.getResult() != null) {
                        // updateMood was set by updateByType, which re-requested page 1. Clearing
                        // the list here makes that page replace the loaded rows instead of being
                        // appended after them, and dropping the flag lets later pages append
                        // normally.
                        if (updateMood) {
                            updateMood = false;
                            if (engine.getMoodList() != null)
                                engine.getMoodList().clear();
                        }
                        ArrayList<Mood> tmpMoodList = (ArrayList<Mood>) moodListCmd.getResult();
                        engine.addMoodList(tmpMoodList);
                        mainDC.refreshDC(engine.getMoodList());
                        mainDC.listViewFoot.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case 179: {
                    if (mainDC != null) {
                        mainDC.refreshDC(engine.getMoodList());
                        mainDC.listViewFoot.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 107: {
                    // Marks the shown user as followed, then shows a tip whose OK sets both
                    // attention-update flags and re-requests user info, so the counts refresh
                    // through case 101.
                    getUserInfo().setIsAttention("1");
                    final TlcyTipDialog succesBulder = new TlcyTipDialog(mainDC, context);
                    succesBulder.setTitleText(context.getString(R.string.userTip));
                    succesBulder.setMessageText(context.getString(R.string.addAttentionSucc));
                    succesBulder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AdminData.ATTENTION_UPDATE = true;
                                    AdminData.ADD_ATTENTION_UPDATE = true;
                                    getUserInfomation();
                                    succesBulder.cancleDialog();
                                }

                            });
                    if (!succesBulder.isShowing()) {
                        succesBulder.show();
                    }

                    break;
                }
                case 108: {
                    // Same steps as case 107, but the user is marked as not followed ("0").
                    getUserInfo().setIsAttention("0");
                    final TlcyTipDialog builder = new TlcyTipDialog(mainDC, context);
                    builder.setTitleText(context.getString(R.string.userTip));
                    builder.setMessageText(context.getString(R.string.cancelAttentionSucc));
                    builder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AdminData.ATTENTION_UPDATE = true;
                                    AdminData.ADD_ATTENTION_UPDATE = true;
                                    getUserInfomation();
                                    builder.cancleDialog();
                                }

                            });
                    if (!builder.isShowing()) {
                        builder.show();
                    }
                    break;
                }

                // 他人的情绪
                case 111: {
                    // A null result only shows the no-data tip and returns. The list is not
                    // redrawn and updateMood stays set for the next page that does arrive.
                    if (moodListCmd.getResult() == null) {
                        showMessageWindow(context.getString(R.string.nodataforshare));
                        return;
                    }

                    if (updateMood) {
                        updateMood = false;
                        if (engine.getMoodList() != null)
                            engine.getMoodList().clear();
                    }
                    ArrayList<Mood> otherMoodList = new ArrayList<Mood>();
                    // Another user's page is parsed as UserProfileList items, which are converted
                    // to Mood rows before they join the engine's list.
                    otherMoodList = transformMoodList((List<UserProfileList>) moodListCmd.getResult());
                    // An empty converted page appends nothing. The tip is shown and the view is
                    // refreshed with the current list.
                    if (otherMoodList.size() > 0) {
                        engine.addMoodList(otherMoodList);
                        mainDC.refreshDC(engine.getMoodList());
                        mainDC.listViewFoot.setVisibility(View.VISIBLE);
                    } else {
                        mainDC.refreshDC(engine.getMoodList());
                        showMessageWindow(context.getString(R.string.nodataforshare));
                    }
                }
                default:
                    break;
            }
        } else if (msg.what == 61462 && !(msg.obj instanceof Mood)) {

            // A 61462 message whose payload is not a Mood is taken here as an update request.
            // Because this branch comes first, the later 61462 branch only sees Mood payloads,
            // which it casts without a check.
            updateByType(getUpdateType());

        }

        else if (msg.what == 61464) {
            switch (msg.arg1) {
                // arg2 is the row index in the engine's mood list, and obj's string becomes that
                // row's comment count. The index must lie within the list, or get throws.
                case 2: {
                    ((Mood) engine.getMoodList().get(msg.arg2)).commentTimes = msg.obj.toString();
                    mainDC.refreshDC(engine.getMoodList());
                    mainDC.listViewFoot.setVisibility(View.VISIBLE);
                }
            }
        }
        // 删除情绪信息成功返回后，调用子类的方法刷新界面
        else if (msg.what == 61465) {
            switch (msg.arg1) {
                case 2: {
                    // Row removal is handed to the DC by index arg2. This branch does not change
                    // the engine's list itself.
                    mainDC.removeListItem(msg.arg2);
                    break;
                }
            }
        }
        // 编辑情绪成功返回后，调用子类的方法刷新界面
        else if (msg.what == 61462) {
            switch (msg.arg1) {
                // Copies only the title and description of the edited Mood in obj onto the row at
                // index arg2. The row's other fields keep their values.
                case 2: {
                    ((Mood) engine.getMoodList().get(msg.arg2)).title = ((Mood) msg.obj).title;
                    ((Mood) engine.getMoodList().get(msg.arg2)).description = ((Mood) msg.obj).description;
                    mainDC.refreshDC(engine.getMoodList());
                    mainDC.listViewFoot.setVisibility(View.VISIBLE);
                }
            }
        }

        // 其他用户的个人资料更新
        else if (msg.what == 61466) {
            // A pending update type is applied first, and it may start a page-1 reload. Then, if a
            // follow change was flagged, the engine's list is replaced by an empty one and, for
            // the logged-in user's own space, user info is fetched again.
            if (getUpdateType() != 0) {
                updateByType(getUpdateType());
            }

            if (AdminData.ATTENTION_UPDATE) {
                engine.setMoodList(new ArrayList<Mood>());
                try {
                    // Any exception from the ID comparison, such as one from missing user info, is
                    // printed and ignored. The flag below is still cleared, so this reload runs
                    // once per flag.
                    if (getUserInfo().getId().equals(AdminData.loginUserID)) {// 是登录用户
                        getUserInfomation();
                    }// 是其他用户
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdminData.ATTENTION_UPDATE = false;
            }

        }

        // 更新浏览次数
        else if (msg.what == 61467) {
            ((Mood) engine.getMoodList().get(msg.arg2)).browseTimes = msg.obj.toString();
            // After the row at index arg2 takes obj's string as its browse count, the whole list
            // is redrawn and the footer is shown.
            mainDC.refreshDC(engine.getMoodList());
            mainDC.listViewFoot.setVisibility(View.VISIBLE);

        }
        // 服务器未知错误
        else if (msg.what == 61461) {
            // Both error branches redraw the current list and show the footer again, because
            // initData hides the footer first and a failed request would otherwise leave it
            // hidden.
            if (mainDC != null) {
                mainDC.refreshDC(engine.getMoodList());
                mainDC.listViewFoot.setVisibility(View.VISIBLE);
            }

            showAlertDialog(context.getResources().getString(R.string.unknowError));
        }
        // 网络未知错误
        else if (msg.what == CommandEngine.NETWORK_NOT_FOUND) {
            if (mainDC != null) {
                mainDC.refreshDC(engine.getMoodList());
                mainDC.listViewFoot.setVisibility(View.VISIBLE);
            }

            showAlertDialog(context.getResources().getString(R.string.networkerror));
        }
    }

    /**
     * 其他用户信息列表没有数据时返回提示窗口
     *
     * @param tips
     */
    private void showMessageWindow(String tips) {
        // The dialog has only an OK button, which closes it; show is called only when isShowing
        // returns false.
        final TlcyTipDialog builder = new TlcyTipDialog(mainDC, context);
        builder.setTitleText(context.getString(R.string.userTip));
        builder.setMessageText(tips);
        builder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.cancleDialog();
            }
        });
        if (!builder.isShowing()) {
            builder.show();
        }
    }

    /**
     * Converts profile items into moods one to one, so an empty input gives an empty list. Every
     * item takes its head image URL from the space owner, not from the item.
     */
    public ArrayList<Mood> transformMoodList(List<UserProfileList> tempList) {
        Mood item;
        ArrayList<Mood> otherMoodList = new ArrayList<Mood>();
        for (int i = 0; i < tempList.size(); i++) {

            item = new Mood();

            item.moodID = tempList.get(i).getId();
            item.userID = tempList.get(i).getUid();
            item.userName = tempList.get(i).getUserName();
            item.headUrl = getUserInfo().getImageURL();
            item.imageUrl = tempList.get(i).imageUrl;
            item.hasImage = tempList.get(i).hasImage;
            item.hasMusic = tempList.get(i).hasMusic;
            item.musicInfo = tempList.get(i).musicInfo;
            item.downTime = tempList.get(i).downTime;
            item.browseTimes = tempList.get(i).getViewCount();
            item.commentTimes = tempList.get(i).getCommentCount();
            item.createDate = tempList.get(i).getCreateDate();
            item.description = tempList.get(i).getContent();
            item.title = tempList.get(i).getTitle();
            item.pageCount = tempList.get(i).getPageCount();
            item.reproduceFrom = tempList.get(i).getSourceName();
            item.reproduceFromID = tempList.get(i).getSourceId();
            item.reproduceTimes = tempList.get(i).getReprintedCount();
            otherMoodList.add(item);
        }
        return otherMoodList;
    }

    public void getUserInfomation() {

        // Requests basic info for the user whose space is shown. The answer comes back as case 101
        // of handleMessage, which reads useInfoCmd, so the field is replaced on each call.
        ParamUserBaseInfo params = new ParamUserBaseInfo();
        params.uid = getUserInfo().getId();
        useInfoCmd = new CommandEngine(101, params, new UserBasicInfoParser(),
                this);
        useInfoCmd.send();
    }

    @Override
    public void initDC() {
        // Builds the DC from the recent_content layout through SpaceActivity.getLayoutId and
        // starts focus at the first row.
        mainDC = new RecentContentDC(context, SpaceActivity.getLayoutId(R.layout.recent_content), this);
        mainDC.FocusIndex = 0;
    }

    public void setMoreButtonListenerClick() {
        mainDC.setMoreButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the next page is requested, FocusIndex is set to the last row the DC
                // holds; with 20 rows it becomes 19.
                mainDC.FocusIndex = mainDC.moodList.size() - 1;
                getMoodList();
            }
        });
    }

    @Override
    public void initData() {
        // The footer is hidden while the method decides what to load. A null list means nothing
        // was requested yet, so the first page is fetched; an existing list is reloaded only when
        // updateMood is set. The view is then redrawn with what the engine holds now, and the
        // requested page arrives later through handleMessage.
        mainDC.listViewFoot.setVisibility(View.GONE);
        setMoreButtonListenerClick();
        if (engine.getMoodList() == null) {
            getMoodList();
        }
        else if (updateMood) {
            updateByType(getUpdateType());
        }
        mainDC.refreshDC(engine.getMoodList());
        mainDC.listViewFoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDC() {
        enterDC(mainDC);
        mainDC.listViewFoot.setVisibility(View.VISIBLE);

    }

    public RecentEngine getEngine() {
        return engine;
    }

    @Override
    public void onClicked(int id) {
        // Without user info, a tip is raised whose OK steps back through SpaceActivity.dcEngine
        // and, when that back() returns false, calls SpaceActivity.application.back() instead.
        if (getUserInfo() == null) {
            final TlcyTipDialog builder = new TlcyTipDialog(mainDC, context);
            builder.setTitleText(context.getString(R.string.userTip));
            builder.setMessageText(context.getString(R.string.spaceconnerror));
            builder.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!SpaceActivity.dcEngine.back()) {
                        SpaceActivity.application.back();
                    }
                    builder.cancleDialog();
                }
            });
            if (!builder.isShowing()) {
                builder.show();
            }
        } else {
            switch (id) {
                // Only the left button is handled, and only when user info exists; any other id
                // does nothing.
                case R.id.leftButton:
                    back();
                    break;
            }
        }
    }

    /**
     * 获取个人空间动态列表
     *
     * @param startPage
     * @param pageCount
     */
    private void getMoodList(int startPage, int pageCount) {
        try {
            ParamMyTrendsMood param = new ParamMyTrendsMood();
            param.uid = getUserInfo().getId();
            param.scope = currentType;
            param.page = startPage;
            // The count goes through Utils.countWithPageAlign with 20. scope comes from
            // currentType, so changing that field changes the next request.
            param.pagecount = Utils.countWithPageAlign(pageCount, 20);

            if (moodListCmd != null) {
                moodListCmd = null;
            }

            // The logged-in user's own space uses command 104 with MoodListParser, whose result
            // handleMessage casts straight to a Mood list. Any other user gets command 111 with a
            // profile-list parser. Any exception while building or sending is caught and dropped,
            // and then no request goes out.
            if (getUserInfo().getId().equals(AdminData.loginUserID)) { // 是登录用户
                moodListCmd = new CommandEngine(104, param,

                        new MoodListParser(), this);

                moodListCmd.send();
            } else {// 是其他用户

                moodListCmd = new CommandEngine(111,

                        param, new UserProfileListParser(UserProfileList.ProfileType.MOODLIST), this);

                moodListCmd.send();
            }

        } catch (Exception e) {
        }
    }

    /**
     * 加载动态的下一页
     */
    public void getMoodList() {
        // The next page comes from how many moods are loaded. A null or empty list starts at page
        // 1, so a fresh space sends page 1 with a count of 20; otherwise the page is
        // Utils.getPageNo(size, 20) plus one.
        int listSize = 0;
        int startPage = 0;
        int pageCount = 20;

        if (engine.getMoodList() != null) {
            listSize = engine.getMoodList().size();
        }

        if (listSize == 0) {
            startPage = 1;
        } else {
            startPage = Utils.getPageNo(listSize, pageCount) + 1;
        }

        getMoodList(startPage, pageCount);

    }

    /**
     * @param startPage
     * @param pageCount
     * @param type
     */
    private void getInformationList(int startPage, int pageCount, int type) {
        ParamMyTrendsMessage param = new ParamMyTrendsMessage();
        // uid is the logged-in user in both branches. For another user's space, the viewed user's
        // ID goes in tid and keys the parser.
        param.uid = AdminData.loginUserID;
        param.type = type;
        param.page = startPage;

        param.pagecount = Utils.countWithPageAlign(pageCount, 20);

        if (informationListCmd != null) {
            informationListCmd = null;
        }

        if (getUserInfo().getId().equals(AdminData.loginUserID)) {
            param.isLoginUser = true;
            informationListCmd = new CommandEngine(170, param,
                    new InformationParser(AdminData.loginUserID), this);

            informationListCmd.send();
        } else {
            ParamMyTrendsMessage otherParam = new ParamMyTrendsMessage();
            otherParam.isLoginUser = false;
            otherParam.uid = AdminData.loginUserID;
            otherParam.tid = getUserInfo().getId();
            otherParam.page = startPage;

            otherParam.pagecount = Utils.countWithPageAlign(pageCount, 20);

            informationListCmd = new CommandEngine(110,
                    otherParam, new InformationParser(getUserInfo().getId()), this);
            informationListCmd.send();
        }

    }

    /**
     * 加载消息下一页更多数据
     *
     * @param type
     * @param infolist
     */
    public void getInformationList(int type, ArrayList<Information> infolist) {
        // Uses the same paging rule as getMoodList(), but counts the caller's list: null or empty
        // gives page 1, otherwise Utils.getPageNo(size, 20) plus one.
        int listSize = 0, startPage = 0;
        int pageCount = 20;

        if (infolist != null) {
            listSize = infolist.size();
        }

        if (listSize == 0) {
            startPage = 1;
        } else {
            startPage = Utils.getPageNo(listSize, pageCount) + 1;
        }

        getInformationList(startPage, pageCount, type);
    }

    /**
     * 百彩详细
     *
     * @param id
     * @param position
     */
    public void gotoMood(String id, int position) {
        // Builds a MoodViewManager that shares this user info and parent manager, then runs
        // initDC, initData and showDC in that order, with this manager passed in alongside the id
        // and position.
        MoodViewManager item = new MoodViewManager(context);
        item.setUserInfo(getUserInfo());
        item.setParentManager(getParentManager());
        item.initDC();
        item.initData(this, id, position);

        item.showDC();
    }

    /**
     * 百彩详细无网络状态
     *
     * @param id
     * @param position
     */
    public void gotoMoodNoNet(String id, int position, Mood mood) {
        // Same sequence as gotoMood, but initDataNotNet also receives the Mood already held here.
        MoodViewManager item = new MoodViewManager(context);
        item.setUserInfo(getUserInfo());
        item.setParentManager(getParentManager());
        item.initDC();
        item.initDataNotNet(this, id, position, mood);

        item.showDC();
    }

    /**
     * 进入留言详细或者广播详细
     *
     * @param message
     * @param type
     * @param position
     */
    public void gotoMessage(Information message, String type, int position) {
        // type picks the detail view: "1" opens a note, "2" a broadcast built from the message
        // content with no user info set, and "3" a verify view. Any other value opens nothing.
        if ("1".equals(type)) {
            NoteViewManager item = new NoteViewManager(context);
            item.setUserInfo(getUserInfo());
            item.setParentManager(getParentManager());
            item.initDC();
            item.initData(message);
            item.showDC();
        } else if ("2".equals(type)) {
            BroadCastViewManager item = new BroadCastViewManager(context);
            item.setParentManager(getParentManager());
            item.initDC();

            item.initData(message.getContent());
            item.initData();
            item.showDC();
        } else if ("3".equals(type)) {// 审核处理
            VerifyViewManager item = new VerifyViewManager(context);
            item.setUserInfo(getUserInfo());
            item.setParentManager(getParentManager());
            item.initDC();
            item.initData(message);
            item.showDC();
        }
    }

    private void updateByType(int types) {
        // The engine gets the current user info first. The stored update type is reset to 0 so
        // later messages do not repeat the update, while the types argument keeps the value to act
        // on.
        engine.setUserInfo(getUserInfo());// 设置数据引擎中的用户数据
        this.setUpdateType(0);
        if (getUserInfo() != null) {// 用户若为空时，不刷新
            // Flag 1 also re-fetches user info when the space belongs to the logged-in user; flag
            // 8 only marks the mood list for reload. Either flag sets updateMood.
            if (Constants.hasUpdateType(types, 1)) {
                if (getUserInfo().getId().equals(AdminData.loginUserID)) {// 自己的个人空间

                    getUserInfomation();// 获取最新用户信息
                }
                updateMood = true;

            } else if (Constants.hasUpdateType(types, 8)) {
                updateMood = true;

            }
            if (updateMood) {
                // The reload asks for page 1 sized to what is already loaded. For example, 35
                // loaded moods give page 1 with a count of 35 before countWithPageAlign, and an
                // empty list gives 20.
                int listSize = engine.getMoodList().size();
                if (listSize == 0) {
                    listSize = 20;
                }
                getMoodList(1, listSize);
            }
        }
    }

}
