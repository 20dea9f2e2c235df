/*
 * Shows a list of poster channels as a screen run by a BaseManager, and reports what the user does
 * to that manager as messages. The constructor sets up the back and home buttons, the list view
 * with its inner adapter, and a progress dialog. The adapter draws the shared data list, which
 * callers fill through getData or setData. Choosing a row stores the channel's id, name and
 * description in shared preferences and then posts message 11 with the row position. Pressing back
 * while the progress dialog is up posts PostersManager.STOP_ALL.
 */
package com.ralnenix.dc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.PostersManager;
import com.ralnenix.model.PostersChanelModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.ArrayList;
import java.util.List;

public class PostersChanelsListDC extends BaseDC implements AdapterView.OnItemClickListener{

    TextView textView;
    Button back;
    Button home;
    TextView locText;
    /**
     * Rows shown by the list; it starts empty, and MyAdapter reads this field directly, so
     * whatever list the field holds is what the list view shows.
     */
    public List<PostersChanelModel> data = null;
    public ListView listView;
    public MyAdapter adapter;

    ProgressDialog progress;

    //构造函数
    public PostersChanelsListDC(Context context, int layoutId, BaseManager manager) {
        super(context, layoutId, manager);

        back = (Button) findViewById(R.id.pc_back);
        back.setTypeface(getTypeFace());
        back.setText("返回");

        home = (Button) findViewById(R.id.pc_home);
        home.setTypeface(getTypeFace());
        home.setText("首页");

        locText = (TextView) findViewById(R.id.pc_location);

        back.setOnClickListener(this);
        home.setOnClickListener(this);


        listView = (ListView) findViewById(R.id.pc_list);

        data = new ArrayList<PostersChanelModel>();

        adapter = new MyAdapter(context);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);


        progress = new ProgressDialog(context);

        // Only the key release triggers the message, so one press posts STOP_ALL once; returning
        // false leaves the key unconsumed, so the dialog's own back handling still runs.
        progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BACKSLASH)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    manager.sendEmptyMessage(PostersManager.STOP_ALL);
                }
                return false;
            }
        });
    }

    //显示进度条
    public void showDialog() {

        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(false);
        progress.setMessage("正在请求数据.....");
        progress.setMax(1000);
        progress.setProgress(1);
        progress.show();
    }

    //显示进度条
    public void showDialog(String msg) {

        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(false);
        progress.setMessage(msg);
        progress.setMax(1000);
        progress.setProgress(1);
        progress.show();
    }

    //显示提示信息
    public void showTipDialog(String msg){

        Dialog alert = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定",

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                dialog.cancel();

                            }
                        }).create();

        alert.show();

    }

    //关闭进度条
    public void dismissDialog() {

        // Guarded so that a call while the dialog is already hidden does nothing.
        if (progress.isShowing()) {

            progress.dismiss();
        }
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Only swaps the field; the adapter and item click listener set in the constructor stay
     * attached to the old view.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public List<PostersChanelModel> getData() {
        return data;
    }

    /**
     * Replaces the list the adapter reads on every call; the list view does not redraw by itself,
     * so the adapter has to be notified after a change.
     */
    public void setData(List<PostersChanelModel> data) {
        this.data = data;
    }

    public MyAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(MyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClicked(View v) {

        // Back posts message 110 with arg1 3, home posts 120, and any other view posts its own id
        // as the message code; BaseDC's handler then runs for every click.
        switch (v.getId()) {

            case R.id.pc_back:

                manager.sendMessage(manager.obtainMessage(110, 3, 0));
                break;

            case R.id.pc_home:

                manager.sendEmptyMessage(120);
                break;
            default:

                manager.sendEmptyMessage(v.getId());
                break;
        }


        super.onClicked(v);
    }

    public void onItemClick(AdapterView<?> parent, View view , int position , long id) {


        // The choice is saved under chanel_id, chanel_name and chanel_desc; PostersDC reads
        // chanel_name from the same preferences file to label its screen.
        SharedPreferences sp = context.getSharedPreferences(PostersManager.USER_POSTERS_CHANEL, Context.MODE_APPEND);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("chanel_id", data.get(position).getId());
        editor.putString("chanel_name", data.get(position).getName());
        editor.putString("chanel_desc", data.get(position).getDesc());

        // commit writes synchronously, so the choice is stored before message 11 is posted with
        // the row position as arg1.
        editor.commit();


        manager.sendMessage(manager.obtainMessage(11, position,0));
    }

    /**
     * Adapter over the outer data field; each item id is simply its position.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;


        //构造函数
        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            ViewHolder viewHolder;

            // Rows are recycled: a new row is inflated only when the list view has none to reuse,
            // and the ViewHolder tag saves repeated view lookups.
            if (convertView == null) {

                viewHolder = new ViewHolder();

                //通过LayoutInflater动态生成View和R.layout.posters_chanels_list_item对应

                v = inflater.inflate(Application.getLayoutId(R.layout.posters_chanels_list_item), null);

                viewHolder.title = (TextView) v.findViewById(R.id.pcli_title);

                viewHolder.desc = (TextView) v.findViewById(R.id.pcli_desc);

                v.setTag(viewHolder);
            } else {

                v = convertView;
                viewHolder = (ViewHolder) v.getTag();
            }

            String name  = data.get(position).getName();
            String desc  = data.get(position).getDesc();

            viewHolder.title.setText(name);//设置频道名称(title)

            // A null or blank description is replaced by the channel name, so a channel whose
            // description is only spaces shows its name on both lines.
            if (desc != null && ! desc.trim().equals("")) {
                desc = data.get(position).getDesc();
            }else{
                desc = name;
            }

            viewHolder.desc.setText(desc);//设置频道描述(desc)

            return v;
        }
    }

    /**
     * Holds a row's two text views and is stored as that row's tag.
     */
    public final static class ViewHolder {

        public TextView title;
        public TextView desc;

    }

}
