/*
 * Shows a channel's posters as a swiped gallery where each page holds up to four pictures in a
 * two-by-two grid, and turns taps into manager messages. posters is a list of pages. When the
 * gallery asks for a page, MyAdapter decodes that page's pictures from file paths found in
 * PostersManager.imgs_posters, frees bitmaps two pages away, prefetches the neighbouring pages,
 * and asks the manager to retry after a short delay while any picture is still missing. onTouch
 * passes events on to the gallery and, when a release follows almost no horizontal movement, maps
 * the touch point to a grid cell and posts message 5 with that poster's id. The channel name comes
 * from the shared preferences written when a channel is chosen.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.PostersManager;
import com.ralnenix.model.PostersModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.PostersGallery;
import com.ralnenix.widget.TlcyTipDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PostersDC extends BaseDC  implements View.OnTouchListener {

    /**
     * Shared by all instances; when isNotify is false and isFirst is true, binding the last page
     * shows an end-of-list toast.
     */
    public static boolean isNotify = true;
    public static boolean isFirst = false;//是否是第一次进入图片数据

    /**
     * Pages of posters; index j within a page matches grid cell j in onTouch: 0 top-left, 1
     * top-right, 2 bottom-left, 3 bottom-right.
     */
    List<List<PostersModel>> posters = null;

    /**
     * X of the first move event and of the latest move event in the current gesture; both go back
     * to 0 on release, and 0 means no movement was recorded.
     */
    float start = 0;
    float end = 0;

    int firCom = -1;

    Button back;
    Button home;
    public Button chanel;
    TextView title;

    public PostersGallery pGallery;

    MyAdapter adapter;
    /**
     * Page most recently bound by the adapter, or -1 before any page has been shown.
     */
    public int sign = -1;
    float downX = -1;
    float downY = -1;
    /**
     * Half of the gallery's width and height, refreshed on each handled touch and used as the
     * grid's dividing lines.
     */
    float gWidth = 0;
    float gHight = 0;

    ProgressDialog progress;

    List<Thread> threads;
    /**
     * Placeholder drawn in any cell whose picture has not been decoded yet.
     */
    public Bitmap bmp;


    //构造函数
    public PostersDC(Context context, int layoutId, BaseManager manager) {
        super(context, layoutId, manager);


        posters = new ArrayList<List<PostersModel>>();

        //添加获取图片时的背景等控件
        getImageLayout = (View) findViewById(R.id.getImageLayout);

        back = (Button) findViewById(R.id.p_back);
        back.setTypeface(getTypeFace());
        back.setText("返回");

        home = (Button) findViewById(R.id.p_home);
        home.setTypeface(getTypeFace());
        home.setText("首页");

        chanel = (Button) findViewById(R.id.pChanel);

        // A default channel name is used when none has been chosen yet; unlike setTypeText, the
        // constructor shows the full name without shortening it.
        SharedPreferences sp = context.getSharedPreferences(PostersManager.USER_POSTERS_CHANEL, Context.MODE_APPEND);
        String tempChanelName = sp.getString("chanel_name", "明星");//话题名称

        chanel.setText(tempChanelName);

        title = (TextView) findViewById(R.id.title);
        title.setText(tempChanelName);

        home.setOnClickListener(this);
        back.setOnClickListener(this);


        title.setOnClickListener(this);
        chanel.setOnClickListener(this);
        pGallery = (PostersGallery) findViewById(R.id.p_gallery);


        adapter = new MyAdapter(context);


        pGallery.setAdapter(adapter);

        // Taps are decoded in onTouch, and this listener returns true, so the gallery receives
        // events only through the explicit onTouchEvent forwarding inside it.
        pGallery.setClickable(false);
        pGallery.setOnTouchListener(this);

        threads = new ArrayList<Thread>();

        progress = new ProgressDialog(context);

        //获取默认要显示的图片;
        bmp = BitmapFactory.decodeResource(context.getResources(), Application.getLayoutId(R.drawable.mid_formal));

        //监听返回键..

        progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts on key release only, so one press posts STOP_ALL once; returning false
                // keeps the dialog's own back handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BACKSLASH)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    manager.sendEmptyMessage(PostersManager.STOP_ALL);
                }
                return false;
            }
        });

    }


    public void setTypeText() {

        //获取当前所选话题;
        SharedPreferences sp = context.getSharedPreferences(PostersManager.USER_POSTERS_CHANEL, Context.MODE_APPEND);
        String tempChanelName = sp.getString("chanel_name", "明星");//话题名称

        // Names longer than two characters are cut to their first two characters plus two dots; a
        // two-character name is shown whole.
        if (tempChanelName != null && tempChanelName.length() > 2) {
            tempChanelName = tempChanelName.substring(0, 2);
            title.setText(tempChanelName + "..");
        } else {
            title.setText(tempChanelName);
        }

    }

    public boolean onTouch(View v, MotionEvent event) {

        // The page tapped is the gallery's selected one; the field sign stays the page whose
        // pictures are fetched.
        int sign = pGallery.getSelectedItemPosition();


        // Touches are consumed but ignored while the tapped page is out of range or
        // Application.dcEngine.notAnimition() returns false.
        if (posters != null && posters.size() > sign && sign >= 0 && Application.dcEngine.notAnimition()) {
            pGallery.onTouchEvent(event);

            // Integer halves of the gallery size; for example, a 1280 by 720 gallery gives gWidth
            // 640 and gHight 360.
            gWidth = pGallery.getWidth() / 2;
            gHight = pGallery.getHeight() / 2;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    downX = event.getX();
                    downY = event.getY();

                    break;
                case MotionEvent.ACTION_UP:

                    //几乎没有横向滑动时,按点击位置打开对应的图片
                    if (start == 0 || end == 0 || Math.abs(Math.abs(start) - Math.abs(end)) < 5) {

                        // On a gallery taller than 560 pixels, a 60-pixel band at the top and
                        // bottom opens nothing; with gHight 360, a tap at y 40 or y 690 is ignored
                        // and one at y 100 picks a top cell.
                        if (gHight > 280) {

                            if (downX < gWidth) {

                                if (downY < gHight && downY > 60) {
                                    manager.sendMessage(manager.obtainMessage(5, posters.get(sign).get(0).getId(), 0));
                                } else if (downY > gHight && downY < gHight * 2 - 60) {
                                    // A page may hold fewer than four posters; a tap on a cell
                                    // past its end breaks out without posting, so a page of two
                                    // ignores both bottom cells.
                                    if (posters.get(sign) == null || posters.get(sign).size() <= 2) {
                                        break;
                                    }
                                    manager.sendMessage(manager.obtainMessage(5, posters.get(sign).get(2).getId(), 0));
                                }

                            } else if (downY < gHight && downY > 60) {
                                if (posters.get(sign) == null || posters.get(sign).size() <= 1) {
                                    break;
                                }
                                manager.sendMessage(manager.obtainMessage(5, posters.get(sign).get(1).getId(), 0));
                            } else if (downY > gHight && downY < gHight * 2 - 60) {
                                if (posters.get(sign) == null || posters.get(sign).size() <= 3) {
                                    break;
                                }
                                manager.sendMessage(manager.obtainMessage(5, posters.get(sign).get(3).getId(), 0));
                            }

                        } else if (downX < gWidth) {

                            // On shorter galleries the halves alone decide the cell, with no
                            // excluded bands.
                            if (downY < gHight) {
                                manager.sendMessage(manager.obtainMessage(5, posters.get(sign).get(0).getId(), 0));
                            } else {
                                if (posters.get(sign) == null || posters.get(sign).size() <= 2) {
                                    break;
                                }
                                manager.sendMessage(manager.obtainMessage(5, posters.get(sign).get(2).getId(), 0));
                            }

                        } else if (downY < gHight) {
                            if (posters.get(sign) == null || posters.get(sign).size() <= 1) {
                                break;
                            }
                            manager.sendMessage(manager.obtainMessage(5, posters.get(sign).get(1).getId(), 0));
                        } else {
                            if (posters.get(sign) == null || posters.get(sign).size() <= 3) {
                                break;
                            }
                            manager.sendMessage(manager.obtainMessage(5, posters.get(sign).get(3).getId(), 0));
                        }
                    }

                    // Reset for the next gesture, whether or not the release was a tap.
                    start = 0;
                    end = 0;
                    i = 0;

                    break;
                case MotionEvent.ACTION_MOVE:

                    // The first move of a gesture fixes start, and every later move updates end.
                    if (i == 0) {
                        start = event.getX();

                    } else {
                        end = event.getX();
                    }

                    i++;


                    break;

            }
        }

        return true;
    }

    /**
     * Number of move events in the current gesture; reset on release.
     */
    int i = 0;

    public void onClicked(View v) {

        // Clicks are dropped entirely unless Application.dcEngine.notAnimition() returns true.
        if (Application.dcEngine.notAnimition()) {

            // A view tagged with a PostersModel opens that poster through message 5. Other views
            // are handled by id: title and the channel button both post 9, back posts 110 with
            // arg1 1, home posts 120, and any other view posts its own id.
            if (v.getTag() != null && v.getTag() instanceof PostersModel) {

                manager.sendMessage(manager.obtainMessage(5, ((PostersModel) v.getTag()).getId(), 0));


            } else {


                switch (v.getId()) {

                    case R.id.title:

                        manager.sendEmptyMessage(9);//切换话题..

                        break;
                    case R.id.p_back:

                        manager.sendMessage(manager.obtainMessage(110, 1, 0));
                        break;

                    case R.id.p_home:

                        manager.sendEmptyMessage(120);
                        break;

                    case R.id.pChanel:

                        manager.sendEmptyMessage(9);//切换话题..
                        break;

                    default:

                        manager.sendEmptyMessage(v.getId());
                        break;

                }

            }
        }
    }


    public List<List<PostersModel>> getPosters() {
        return posters;
    }


    public void setPosters(List<List<PostersModel>> posters) {
        this.posters = posters;
    }


    public MyAdapter getAdapter() {
        return adapter;
    }


    public void setAdapter(MyAdapter adapter) {
        this.adapter = adapter;
    }


    public Gallery getListView() {
        return pGallery;
    }


    public void setListView(PostersGallery pGallery) {
        this.pGallery = pGallery;
    }


    public List<List<PostersModel>> getData() {
        return posters;
    }

    //显示提示信息
    public void showTipDialog(String msg) {

        // The tip uses TlcyTipDialog, with title and button texts from string resources and a
        // single confirm button.
        TlcyTipDialog alert = new TlcyTipDialog(this, context);

        alert.setTitleText(context.getString(R.string.userTip));
        alert.setMessageText(msg);
        alert.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
        alert.show();
    }

    //显示进度条
    public void showDialog() {
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(false);
        progress.setMessage("正在请求数据....");
        progress.setMax(1000);
        progress.setProgress(1);
        progress.show();

    }

    public void dismissDialog() {

        // Checks for null and isShowing, so the call does nothing when there is no dialog on
        // screen.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }


    //图片压缩处理...
    public static Bitmap fitSizePic(byte[] data) {

        // Picks a subsampling factor from the encoded size: under 50 KB uses 2, under 300 KB 4,
        // under 800 KB 6, under 1 MB 8, anything larger 10; a 120 KB image is decoded at about a
        // quarter of its width and height.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (data.length < 1024 * 20) {
            opts.inSampleSize = 2;

        } else if (data.length < 1024 * 50) {
            opts.inSampleSize = 2;

        } else if (data.length < 1024 * 300) {
            opts.inSampleSize = 4;//缩放

        } else if (data.length < 1024 * 800) {
            opts.inSampleSize = 6;//缩放
        } else if (data.length < 1024 * 1024) {
            opts.inSampleSize = 8;//缩放

        } else {
            opts.inSampleSize = 10;//缩放
        }

        Bitmap resizeBmp = null;

        // On OutOfMemoryError the trace is printed, a collection is requested and null is
        // returned, so callers have to handle a missing bitmap.
        try {
            resizeBmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError ee) {
            ee.printStackTrace();
            System.gc();

        }

        return resizeBmp;
    }

    //获取图片..
    public Bitmap fitSizePic(int position, int i) {

        Bitmap bitmap = null;

        // Returns null when the page index is past the end, when the poster's big image has no
        // entry in PostersManager.imgs_posters, or when decoding runs out of memory; otherwise it
        // decodes the file at that entry's path at full size. Callers keep i within the page's
        // size.
        if (position >= posters.size()) {
            return null;
        }

        try {

            if (PostersManager.imgs_posters.get(posters.get(position).get(i).getBigImage()) == null)
                return null;

            bitmap = BitmapFactory.decodeFile(PostersManager.imgs_posters.get(posters.get(position).get(i).getBigImage()));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }

        return bitmap;
    }


    /**
     * Reads the stream in 1 KB chunks until read returns -1 and returns every byte collected;
     * returns null for a null stream or when reading throws.
     */
    public byte[] getData(InputStream inStream) {

        byte[] data = null;

        if (inStream != null) {

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];

            int len = 0;

            try {
                while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                data = outStream.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * Overlay shown while any picture of the page being bound is still missing; assigned in the
     * constructor.
     */
    View getImageLayout = null;

    public void showGetingImage() {
        getImageLayout.setVisibility(View.VISIBLE);

    }

    public void dismissGettingImage() {
        getImageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Each gallery item is a whole page of up to four posters; getItemId always returns 0.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater = null;

        //构造函数
        public MyAdapter(Context context) {

            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return posters.size();
        }

        public Object getItem(int position) {
            return posters.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            ViewHolder viewHolder;
            boolean isOk = true;

            // Each item view is stretched to fill the gallery in both directions.
            Gallery.LayoutParams param = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);

            if (convertView == null) {
                viewHolder = new ViewHolder();

                v = layoutInflater.inflate(R.layout.posters_item, null);

                viewHolder.image1 = (ImageView) v.findViewById(R.id.p_img01);
                viewHolder.image2 = (ImageView) v.findViewById(R.id.p_img02);
                viewHolder.image3 = (ImageView) v.findViewById(R.id.p_img03);
                viewHolder.image4 = (ImageView) v.findViewById(R.id.p_img04);

                v.setTag(viewHolder);

            } else {

                v = convertView;
                viewHolder = (ViewHolder) v.getTag();
            }

            try {

                if (position < posters.size()) {

                    // sign follows the page last passed to getView.
                    sign = position;

                    //倒数第一个图片显示;

                    if (position == posters.size() - 1) {
                        // Message 14 is posted every time the last page is bound.
                        manager.sendEmptyMessage(14);
                    }


                    List<PostersModel> p = posters.get(position);

                    // Decodes up to four pictures of this page; the index checks keep j within the
                    // page's size.
                    for (int j = 0; j < 4; j++) {

                        if (position < posters.size() && position >= 0 && j < posters.get(position).size()) {
                            posters.get(position).get(j).setItemImage(fitSizePic(position, j));
                        }

                    }

                    int i = 0;

                    // The overlay is hidden first and shown again only if some cell below lacks a
                    // picture.
                    dismissGettingImage();


                    // Cell i of the page goes to image view i+1; a missing bitmap shows bmp
                    // instead and clears isOk.
                    for (i = 0; i < p.size(); i++) {
                        //获取第一幅图片显示..

                        if (i == 0) {

                            if (posters.get(position).get(i).getItemImage() == null) {

                                //显示等待获取图片的背影图片;并尝试重新获取图片
                                showGetingImage();

                                viewHolder.image1.setImageBitmap(bmp);//默认要显示的图片.

                                isOk = false;
                            } else {
                                viewHolder.image1.setImageBitmap(p.get(i).getItemImage());
                            }

                        } else if (i == 1) {

                            if (posters.get(position).get(i).getItemImage() == null) {

                                showGetingImage();
                                viewHolder.image2.setImageBitmap(bmp);

                                isOk = false;
                            } else {
                                viewHolder.image2.setImageBitmap(p.get(i).getItemImage());
                            }


                        } else if (i == 2) {

                            if (posters.get(position).get(i).getItemImage() == null) {

                                showGetingImage();

                                viewHolder.image3.setImageBitmap(bmp);
                                isOk = false;//表示图片没有获取下来;

                            } else {
                                viewHolder.image3.setImageBitmap(p.get(i).getItemImage());
                            }

                        } else if (i == 3) {

                            if (posters.get(position).get(i).getItemImage() == null) {

                                showGetingImage();

                                viewHolder.image4.setImageBitmap(bmp);
                                isOk = false;//表示图片没有获取下来;

                            } else {
                                viewHolder.image4.setImageBitmap(p.get(i).getItemImage());
                            }


                        }
                    }


                    // While any cell lacks a picture, only one retry is kept pending: any queued
                    // message 12 is removed, and a new one carrying this position as arg1 is
                    // posted after 500 ms. Without a network only a toast appears.
                    if (!isOk) {

                        if (Utils.isNetworkValidate()) {

                            manager.removeMessages(12);
                            manager.sendMessageDelayed(manager.obtainMessage(12, position, 0), 500);
                        } else {
                            Toast.makeText(context, "检测不到可用网络,请检查网络连接后重试..", Toast.LENGTH_SHORT).show();
                        }

                    }


                    // Recycles and drops the bitmaps of the pages two positions away on each side,
                    // so binding page 5 frees pages 3 and 7 while pages 4 to 6 stay decoded.
                    for (int j = 0; j < 4; j++) {

                        //删除前面一页的数据.
                        if (position - 2 >= 0 && j < posters.get(position - 2).size() && posters.get(position - 2).get(j)
                                .getItemImage() != null) {

                            posters.get(position - 2).get(j).getItemImage().recycle();

                            posters.get(position - 2).get(j)
                                    .setItemImage(null);
                        }


                        //删除后面页..

                        if (position + 2 < posters.size() && j < posters.get(position + 2).size() && posters.get(position + 2).get(j)
                                .getItemImage() != null) {

                            posters.get(position + 2).get(j).getItemImage().recycle();

                            posters.get(position + 2).get(j)
                                    .setItemImage(null);
                        }
                    }


                    //提前获取前后相邻一页的图片
                    for (int j = 0; j < 4; j++) {

                        // Pages next to this one get any missing pictures decoded now, so swiping
                        // to them finds the bitmaps ready.
                        if ((position + 1) < posters.size() && j < posters.get(position + 1).size() && posters.get(position + 1).get(j)
                                .getItemImage() == null) {

                            posters.get(position + 1).get(j)
                                    .setItemImage(fitSizePic(position + 1, j));//后面一页图片

                        }

                        if ((position - 1) >= 0 && j < posters.get(position - 1).size() && posters.get(position - 1).get(j)
                                .getItemImage() == null) {

                            posters.get(position - 1).get(j)
                                    .setItemImage(fitSizePic(position - 1, j));//前面一页图片

                        }
                    }
                }


                // Shown only when isNotify is false and isFirst is true, each time the last page
                // is bound.
                if (!isNotify && isFirst && position == posters.size() - 1) {

                    Toast.makeText(context, "最后了..", Toast.LENGTH_LONG).show();
                }

                v.setLayoutParams(param);

                // A collection is requested after every bind; an OutOfMemoryError anywhere above
                // skips the rest of the binding and the view is still returned.
                System.gc();
                System.gc();


            } catch (OutOfMemoryError ee) {
                ee.printStackTrace();

                System.gc();

            }

            return v;
        }
    }


    /**
     * Caches a page's four image views and is stored as the item view's tag.
     */
    public final static class ViewHolder {

        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
    }

}
