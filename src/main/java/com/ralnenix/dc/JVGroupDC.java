/*
 * Shows a paged list of items, each with a title, an activity price, an original price and a
 * thumbnail, and turns user actions into numbered messages for its manager. The list data is a
 * List of JVGroupModel that the manager fills and the adapter draws, with a placeholder image
 * until a row has a bitmap. When the last row is visible, a scroll listener asks for the next
 * page. Once scrolling stops, it starts one thread for each visible row that has no bitmap. Each
 * thread caches the image file on disk, records its path in JVGroupManager.imgs and sends the
 * decoded bitmap back with the row index. Search, progress and tip dialogs are also built here.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.JVGroupManager;
import com.ralnenix.model.JVGroupModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JVGroupDC extends BaseDC implements AdapterView.OnItemClickListener {
    public Button back;
    public Button home;
    public Button search;
    public Button type;
    public ListView myList;
    public ProgressDialog progress;
    public Bitmap bmp;
    /**
     * Replaced wholesale by setData; the adapter and the download threads both read whatever list
     * this field holds at the moment.
     */
    List<JVGroupModel> data = null;
    private MyAdapter myAdapter;
    private TlcyTipDialog dialog;
    private TlcyTipDialog alert;
    boolean isMore = true;
    /**
     * Last page number requested through message 12; it starts at 1 and only grows when no
     * bottom-of-list request is already queued.
     */
    int page = 1;
    /**
     * firItem and visCont mirror the latest onScroll arguments and pick which rows get images when
     * scrolling stops.
     */
    int firItem = 0;
    int visCont = 0;

    public JVGroupDC(Context context, int xml, BaseManager manager) {
        super(context, xml, manager);

        data = new ArrayList<JVGroupModel>();

        back = (Button) findViewById(R.id.jgl_back);
        home = (Button) findViewById(R.id.jgl_home);
        search = (Button) findViewById(R.id.jgl_search);
        type = (Button) findViewById(R.id.jgl_type);

        setTypeText();

        back.setOnClickListener(this);
        home.setOnClickListener(this);
        search.setOnClickListener(this);
        type.setOnClickListener(this);

        myList = (ListView) findViewById(R.id.jgl_listview);
        myList.setVisibility(View.GONE);
        myAdapter = new MyAdapter(context);
        myList.setAdapter(myAdapter);
        myList.setOnItemClickListener(this);

        progress = new ProgressDialog(context);
        // Placeholder drawn for any row whose bitmap is still null.
        bmp = BitmapFactory.decodeResource(context.getResources(), Application.getLayoutId(R.drawable.small_formal));

        progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back or search key press while the progress dialog is up tells the manager to
                // stop all work. Returning false lets the dialog still apply its own handling of
                // the key.
                if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    manager.sendEmptyMessage(JVGroupManager.STOP_ALL);
                }
                return false;
            }
        });
        myList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Copy-on-write, so worker threads can remove themselves in finally while the UI
            // thread iterates over the list to interrupt them.
            List<Thread> threads = new CopyOnWriteArrayList<Thread>();

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on any scroll state change while the last row is on screen.
                // getLastVisiblePosition is -1 when nothing is laid out, which the inner check
                // excludes.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (view.getLastVisiblePosition() >= 0) {
                        // Debounces page requests: a still-queued message 12 is replaced and keeps
                        // the same page, and otherwise page is incremented first. Example: page is
                        // 1 and the list hits the bottom, so message 12 goes out with 2 after 500
                        // ms. A second bottom event within that delay replaces it with 2 again,
                        // not 3.
                        boolean pending = manager.hasMessages(12);
                        manager.removeMessages(12);
                        manager.sendMessageDelayed(
                                manager.obtainMessage(12, pending ? page : ++page, 0), 500);
                    }
                }

                // When the list comes to rest, each visible row without a bitmap gets its own
                // download thread. Any other state interrupts and forgets the running ones.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 0) {
                    for (int i = 0; i < visCont; i++) {
                        final int pos = i;
                        // row is fixed when the thread is created, so the result is reported for
                        // that row even if the list has since scrolled.
                        final int row = firItem + pos;
                        if (data.get(firItem + pos).getPic_bitmap() == null) {
                            Thread thread = new Thread() {
                                // Set by interrupt. It is checked only once, before the download
                                // starts, so it only stops a thread that has not reached that
                                // check.
                                boolean flag = false;

                                public void interrupt() {
                                    flag = true;
                                    super.interrupt();
                                }

                                ;

                                public void run() {
                                    InputStream is = null;
                                    FileOutputStream fo = null;
                                    File pic_dir = new File(Configs.tlcyCachePath);
                                    // mkdir creates only the last level of the path.
                                    if (!pic_dir.exists()) {
                                        pic_dir.mkdir();
                                    }
                                    try {
                                        // The full string is the key in JVGroupManager.imgs. The
                                        // download address adds a size suffix and passes through
                                        // Configs.serverUrl.
                                        String url = "http://img01.taobaocdn.com/tps/"
                                                + data.get(row).getPic_url();
                                        Log.e("url", "url : " + url);

                                        // download only when the image is not cached and the thread was not interrupted
                                        if (JVGroupManager.imgs.get(url) == null && !flag) {
                                            java.net.URL myfile = new java.net.URL(Configs.serverUrl(url
                                                    + "_100x100.jpg"));
                                            java.net.URLConnection myconnection = myfile
                                                    .openConnection();
                                            // Only connecting is bounded, at five seconds; no read
                                            // timeout is set here.
                                            myconnection.setConnectTimeout(1000 * 5);
                                            myconnection.connect();
                                            is = myconnection.getInputStream();
                                            // The file is named after the current time in
                                            // milliseconds and the thread id.
                                            File p = new File(pic_dir,
                                                    System.currentTimeMillis() + "_" + getId() + ".jpg");
                                            // Clears any file left under the same name before
                                            // writing.
                                            if (p.exists()) {
                                                p.delete();
                                            }
                                            String path = p.getAbsolutePath();
                                            fo = new FileOutputStream(p);
                                            // getData buffers the whole response in memory before
                                            // it is written out.
                                            fo.write(getData(is));
                                            fo.flush();
                                            // The path is recorded only after the bytes are
                                            // written and flushed, so a lookup in imgs finds only
                                            // a complete file.
                                            JVGroupManager.imgs.put(url, path);
                                        }
                                        // Sent whether the file was just downloaded or was already
                                        // cached: what is 1, arg1 is the row and obj is the bitmap
                                        // decoded from the cached path.
                                        manager.sendMessage(manager.obtainMessage(
                                                1,
                                                row,
                                                0,
                                                BitmapFactory
                                                        .decodeFile(JVGroupManager.imgs
                                                                .get(url))));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (is != null) {
                                                is.close();
                                            }
                                            if (fo != null) {
                                                fo.close();
                                            }
                                            // Each thread drops itself from the tracking list when
                                            // it finishes.
                                            threads.remove(this);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                ;

                            };

                            threads.add(thread);

                            thread.start();
                        }
                    }
                } else if (threads != null) {
                    // Interrupting sets each thread's flag before the list is emptied; a thread
                    // already past its check keeps running until run returns.
                    for (Thread tt : threads) {
                        if (threads != null && tt != null && tt.isAlive()) {
                            tt.interrupt();
                        }
                    }
                    if (threads != null) {
                        threads.clear();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firItem = firstVisibleItem;
                visCont = visibleItemCount;
                // At the top of the list the idle-state loading runs straight away, so the first
                // rows get images without waiting for a scroll to stop.
                if (firItem == 0) {
                    this.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
            }
        });
    }

    /**
     * Reads the stream to its end in 1 KB chunks. On an IOException it returns null instead of a
     * partial array.
     */
    public byte[] getData(InputStream inSream) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        byte data[] = null;
        int len = 0;
        try {
            while ((len = inSream.read(buff, 0, buff.length)) != -1) {
                bs.write(buff, 0, len);
            }
            data = bs.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item taps are ignored while a screen animation runs.
        if (Application.dcEngine.notAnimition()) {
            // A Configs.baobei value of 0 turns the feature off with a tip. Otherwise a logged-out
            // user is sent to login, and for a logged-in user the manager handles message 2 with
            // the tapped position.
            if (Configs.baobei == 0) {
                showTipDialog("此功能暂不能使用");
            } else {
                if (!Configs.isLogin) {
                    Application.toManager(Application.TO_LOGIN);
                    Toast.makeText(context, "请先登录...", Toast.LENGTH_LONG).show();
                } else {
                    manager.sendMessage(manager.obtainMessage(2, position, 0));
                }
            }
        }
    }

    @Override
    public void onClicked(View v) {
        // Ignored during screen animations. Back sends 110 with arg1 set to 1, home sends 120,
        // search sends 4 and type sends 7, and then the view also goes to the base onClick.
        if (Application.dcEngine.notAnimition()) {
            switch (v.getId()) {
                case R.id.jgl_back:
                    manager.sendMessage(manager.obtainMessage(110, 1, 0));
                    break;
                case R.id.jgl_home:
                    manager.sendEmptyMessage(120);
                    break;
                case R.id.jgl_search:
                    manager.sendEmptyMessage(4);
                    break;
                case R.id.jgl_type:
                    manager.sendEmptyMessage(7);
                    break;
            }
            super.onClick(v);
        }
    }

    public void showWriteDialog() {
        dialog = new TlcyTipDialog(JVGroupDC.this, context);
        dialog.setTitleText("搜索");
        dialog.setEditMessage();
        dialog.setPositiveMethod(context.getString(R.string.userOK),
                context.getString(R.string.userCancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String key = dialog.editMessage.getText().toString();
                        // A blank or whitespace-only keyword only shows a toast, and any other
                        // keyword goes to the manager as message 5. The dialog closes in both
                        // cases.
                        if (key == null || key.trim().equals("")) {
                            Toast.makeText(context, "请输入关键字..", Toast.LENGTH_SHORT).show();
                        } else {
                            manager.sendMessage(manager.obtainMessage(5, key));
                        }
                        Log.e("showWriteDialog", "showWriteDialog(" + key + ")");
                        dialog.cancleDialog();
                    }
                }, null);
        dialog.show();
    }

    public void showDialog() {
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The same dialog object is reused on every call. In spinner style the max and progress
        // values are not displayed.
        progress.setIndeterminate(false);
        progress.setMessage("正在请求数据.....");
        progress.setMax(1000);
        progress.setProgress(1);
        progress.show();
    }

    public void dismissDialog() {
        // Guarded so that calling it while the dialog is hidden does nothing.
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    public void showTipDialog(String msg) {
        // A new tip dialog is built on each call and kept in alert.
        alert = new TlcyTipDialog(JVGroupDC.this, context);
        alert.setTitleText("提示");
        alert.setMessageText(msg);
        alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
        alert.show();
    }

    public void notifyDataChange() {
        myAdapter.notifyDataSetChanged();
    }

    public List<JVGroupModel> getData() {
        return data;
    }

    public void setData(List<JVGroupModel> data) {
        this.data = data;
    }

    public BaseAdapter getAdapter() {
        return myAdapter;
    }

    public ListView getMyList() {
        return myList;
    }

    public void setMyList(ListView myList) {
        this.myList = myList;
    }

    public void setTypeText() {
        // Reads the saved channel name, falls back to the built-in default label, and trims it.
        String parent_type_name = context
                .getSharedPreferences(BaoBeiManager.USER_BAOBEI_CHANEL, Context.MODE_APPEND)
                .getString("name", "全部").trim();

        // Names longer than two characters are cut to two and marked with "..". For example, a
        // four-character name shows its first two characters followed by "..".
        if (parent_type_name != null && parent_type_name.length() > 2) {
            parent_type_name = parent_type_name.substring(0, 2);
            type.setText(parent_type_name + "..");
        } else {
            type.setText(parent_type_name);
        }
    }

    public static final class ViewHolder {
        public TextView title;
        public TextView price;
        public TextView oPrice;
        public ImageView image;
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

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
            ViewHolder vh;
            // Standard holder reuse: only new rows are inflated and looked up, and recycled rows
            // take their holder from the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(Application.getLayoutId(R.layout.jv_group_list_item), null);
                vh.title = (TextView) convertView.findViewById(R.id.jgli_title);
                vh.price = (TextView) convertView.findViewById(R.id.jgli_price);
                vh.image = (ImageView) convertView.findViewById(R.id.jgli_pic);
                vh.oPrice = (TextView) convertView.findViewById(R.id.jgli_o_price);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            try {
                if (position < data.size()) {
                    // Rows without a bitmap get the placeholder. A recycled bitmap is not drawn,
                    // so the view keeps whatever image it last showed.
                    if (data.get(position).getPic_bitmap() == null) {
                        vh.image.setImageBitmap(bmp);
                    } else if (data.get(position).getPic_bitmap() != null
                            && !data.get(position).getPic_bitmap().isRecycled()) {
                        vh.image.setImageBitmap(data.get(position).getPic_bitmap());
                    }

                    // The long name is parsed as HTML, so any tags in it are rendered instead of
                    // shown as text.
                    vh.title.setText(Html.fromHtml(data.get(position).getLong_name()));
                    vh.price.setText(data.get(position).getActivity_price());
                    // Both prices are underlined. setFlags replaces the paint's other flags rather
                    // than adding to them.
                    vh.price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    vh.oPrice.setText(data.get(position).getOriginal_price());
                    vh.oPrice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            } catch (OutOfMemoryError e) {
                // If binding runs out of memory, the error is logged, garbage collection is
                // requested and the row is returned as far as it was bound.
                e.printStackTrace();
                System.gc();
                System.gc();
            }

            return convertView;
        }
    }
}
