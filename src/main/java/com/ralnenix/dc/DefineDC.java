/*
 * Shows a screen of user-defined lists. The constructor inflates the given layout, labels the
 * bottom buttons and registers this object for button and row clicks. The rows come from setData,
 * and init must run after it to bind a DefineAdapter over that same list. The select actions and
 * notifyDataSetChanged use that adapter, so they need init first. Selection lives in each
 * DefineModel's checked flag, which the select, invert and checkbox actions flip in place before
 * refreshing. Creating, deleting and row taps are not handled here but passed to the manager as
 * Message objects with what codes 1, 2 and 21.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnenix.engine.DefineEngine;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.DefineModel;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的定制
 */
public class DefineDC extends BaseDC implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater = null;
    private RelativeLayout layout = null;
    private ListView defineListview = null;
    private DefineAdapter defineAdapter = null;
    private Button defineCreate = null;

    private Button allSelButton = null;
    private Button noSelButton = null;
    private Button delButton = null;
    private Button back = null;


    /**
     * Holds the last name entered in the create dialog, trimmed and stripped of newlines.
     */
    String listName = "";


    /**
     * Replaced by setData. The adapter built in init keeps the list it was given, so a later
     * setData does not reach the adapter until init runs again.
     */
    private List<DefineModel> data = new ArrayList<DefineModel>();
    private Button home;

    public DefineDC(Context context, int layoutId, BaseManager manager) {
        // layoutId is inflated here rather than passed on, and the base receives -1. The inflated
        // layout is attached with addView at the end.
        super(context, -1, manager);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (RelativeLayout) inflater.inflate(layoutId, null);
        defineListview = (ListView) layout.findViewById(R.id.defineListview);

        back = (Button) layout.findViewById(R.id.back);
        defineCreate = (Button) layout.findViewById(R.id.defineCreate);

        allSelButton = (Button) layout.findViewById(R.id.defineAllSel);
        noSelButton = (Button) layout.findViewById(R.id.defineNoSel);
        delButton = (Button) layout.findViewById(R.id.defineDel);
        home = (Button) layout.findViewById(R.id.home);

        home.setOnClickListener(this);

        back.setTypeface(getTypeFace());
        back.setText("返回");

        home.setTypeface(getTypeFace());
        home.setText("首页");

        allSelButton.setTypeface(getTypeFace());
        allSelButton.setText("全选");

        noSelButton.setTypeface(getTypeFace());
        noSelButton.setText("反选");

        delButton.setTypeface(getTypeFace());
        delButton.setText("删除");

        defineCreate.setTypeface(getTypeFace());
        defineCreate.setText("创建");

        defineCreate.setOnClickListener(this);
        delButton.setOnClickListener(this);
        allSelButton.setOnClickListener(this);
        noSelButton.setOnClickListener(this);
        back.setOnClickListener(this);
        defineListview.setOnItemClickListener(this);
        addView(layout);
    }

    @Override
    public void onClicked(View v) {

        Message msg = new Message();
        switch (v.getId()) {
            case R.id.defineCreate:
                onCreateDialog();
                break;
            case R.id.defineDel:

                // Sends the whole list, checked flags included, not only the selected rows, to the
                // manager with what 2.
                msg.obj = data;
                msg.what = 2;
                manager.sendMessage(msg);
                break;
            case R.id.defineAllSel:
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).checked = true;
                }
                defineAdapter.notifyDataSetChanged();
                break;
            case R.id.defineNoSel:
                // Inverts every row's selection, e.g. flags true, false, false become false, true,
                // true.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).checked) {
                        data.get(i).checked = false;
                    } else {
                        data.get(i).checked = true;

                    }


                }
                defineAdapter.notifyDataSetChanged();
                break;
            case R.id.defineCheckbox:
                // Expects the clicked checkbox to carry its row index as an Integer tag; a missing
                // tag fails on unboxing.
                int position = (Integer) v.getTag();

                if (data.get(position).checked) {
                    data.get(position).checked = false;

                } else {
                    data.get(position).checked = true;

                }
                defineAdapter.notifyDataSetChanged();
                break;
            default:
                // Any other id, including back and home, is forwarded to the manager as a plain
                // view id.
                manager.onClicked(v.getId());
                break;
        }


    }

    protected void onCreateDialog() {

        TlcyTipDialog dialog = new TlcyTipDialog(this, context);
        dialog.setTitleText(context.getString(R.string.defineNewListName));
        dialog.setEditMessage();
        dialog.setEditMessageMaxSize(16);
        dialog.setEditHintMessage("请输入创建的列表名称");
        dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Message msg = new Message();

                dialog.editMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                // Trims surrounding whitespace and removes newlines, so a name typed with only
                // spaces reaches judge as an empty string.
                listName = dialog.editMessage.getText().toString().trim().replaceAll("\n", "");

                // The dialog closes and the name goes to the manager with what 1 only when judge
                // accepts it. Otherwise judge shows its own error and this dialog stays open.
                if (judge(listName)) {
                    dialog.cancleDialog();


                    msg.obj = listName;
                    msg.what = 1;
                    manager.sendMessage(msg);
                }
            }
        }, null);
        dialog.show();
    }

    /**
     * Checks a candidate list name in order. An empty name shows a toast, a name DefineEngine
     * already counts shows a duplicate dialog, and a whitespace-only name shows a third dialog.
     * Only a name passing all three returns true; each rejection returns false after showing its
     * message.
     */
    public boolean judge(String checkName) {
        if (checkName.length() <= 0) {
            Toast.makeText(context, R.string.definelistnameError, Toast.LENGTH_SHORT).show();
        } else if (isRepeat(checkName)) {
            TlcyTipDialog dialog = new TlcyTipDialog(this, context);
            dialog.setMessageText(context.getString(R.string.defineRepeatError));
            dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
            dialog.show();
        } else if (checkName.trim().equals("")) {
            TlcyTipDialog dialog = new TlcyTipDialog(this, context);
            dialog.setMessageText("列表名称不能置为空格！");
            dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
            dialog.show();
        } else {
            return true;
        }
        return false;
    }

    public boolean isRepeat(String name) {
        // A count above zero from DefineEngine.quaryByName counts as a repeat; zero or below does
        // not.
        int r = DefineEngine.quaryByName(name);
        if (r > 0)
            return true;
        else
            return false;
    }

    /**
     * Scrolls so the row at position sits top pixels below the list's top edge, and does nothing
     * if the list view is null.
     */
    public void setPositon(int position, int top) {
        if (defineListview != null) {
            defineListview.setSelectionFromTop(position, top);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message msg = new Message();
        // arg1 and arg2 carry the tapped row index and its current top offset, the same pair
        // setPositon takes for restoring the scroll position.
        msg.arg1 = position;
        msg.arg2 = view.getTop();
        msg.what = 21;
        manager.sendMessage(msg);
    }

    public void setData(List<DefineModel> data) {
        this.data = data;
    }

    public void init() {
        // Binds the adapter to the current data list. Call this after setData and before any
        // select action or notifyDataSetChanged, since those use this adapter.
        defineAdapter = new DefineAdapter(context, data, this);
        defineListview.setAdapter(defineAdapter);
    }

    public void notifyDataSetChanged() {

        defineAdapter.notifyDataSetChanged();
    }

    public void showDialog() {

        TlcyTipDialog dialog = new TlcyTipDialog(this, context);
        dialog.setMessageText("暂无列表,您可以点击下方的创建按钮创建列表");
        dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
        dialog.show();
    }

    /**
     * Disables the given view when there are no rows (null or empty list) and enables it
     * otherwise.
     */
    public void setClickable(View v) {
        if (data == null || data.size() == 0) {
            v.setClickable(false);
        } else {
            v.setClickable(true);
        }
    }

    /**
     * Call after data changes so select all, invert and delete are clickable only while rows
     * exist.
     */
    public void setALLButton() {
        setClickable(allSelButton);
        setClickable(noSelButton);
        setClickable(delButton);
    }
}
