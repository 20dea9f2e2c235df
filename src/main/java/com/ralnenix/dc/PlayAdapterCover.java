/*
 * Supplies cover images to a gallery, one item per CoverModel. There is no constructor that sets
 * state, so init must run before the adapter is attached, because getCount, getView and remoAll
 * all read the list and inflater it stores. getView shows a placeholder drawable for a model whose
 * byte content is null and otherwise decodes those bytes into a bitmap. remoAll releases each
 * model's cached img bitmap and then empties the list.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralnenix.model.CoverModel;
import com.ralnenix.player.R;

import java.util.ArrayList;

/**
 * 封面的适配器
 */
public class PlayAdapterCover extends BaseAdapter {
    Context context;

    ArrayList<CoverModel> content;

    LayoutInflater flater;

    String id;
    int mGalleryItemBackground;

    /**
     * Keeps the caller's list by reference, so later changes to it, and the clear in remoAll, act
     * on that same list.
     */
    public void init(Context mcontext, String Id, ArrayList<CoverModel> content) {
        this.context = mcontext;
        id = Id;
        this.content = content;

        flater = LayoutInflater.from(mcontext);

    }

    public String getId() {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Reuses a recycled row's ViewHolder from its tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = flater.inflate(R.layout.play_cover_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.pci_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (this.content.get(position).content == null) {

            holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.img.setImageResource(R.drawable.init);

        } else {

            holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The bytes are decoded again on every bind and nothing is cached. If decodeByteArray
            // cannot decode them, fitSizePic returns null and the image is left empty.
            holder.img.setImageBitmap(fitSizePic(this.content.get(position).content));
        }

        // Makes each item fill the gallery, so one cover is shown per screen.
        convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        return convertView;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public CoverModel getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static final class ViewHolder {
        ImageView img;
    }

    /**
     * 图片处理
     */
    public static Bitmap fitSizePic(byte[] f) {
        Bitmap resizeBmp = null;
        if (f != null) {
            resizeBmp = BitmapFactory.decodeByteArray(f, 0, f.length);
        }
        return resizeBmp;
    }

    /**
     * Recycles each bitmap and then drops the reference, so no row can draw a recycled bitmap.
     * clear then empties the list that init stored.
     */
    public void remoAll() {
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                if (content.get(i).img != null) {
                    content.get(i).img.recycle();
                    content.get(i).img = null;
                }

            }
            content.clear();

        }

    }

}
