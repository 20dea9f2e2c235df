/*
 * Shows a single bitmap with back, save and home buttons, and on save writes that bitmap into the
 * device's media store. setImageView has to run before savePic can succeed, because it sets the
 * bitmap field that the save reads.
 */
package com.ralnenix.dc;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class MoodViewImageDC extends Space_BaseDC {
	

	private ImageView mimageView;
	public Bitmap bitmap;
	Button back;
	Button save;
	Button homebtn;

	public MoodViewImageDC(Context context, int layoutId,
			Space_BaseManager manager) {
		super(context, layoutId, manager);
		mimageView = (ImageView) findViewById(R.id.mood_view_image);
		mimageView.setOnClickListener(this);

		back = (Button) findViewById(R.id.backBtn);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);

		save = (Button) findViewById(R.id.save);
		save.setTypeface(getTypeFace());
		save.setText("保存");
		save.setOnClickListener(this);

		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
	}

	/**
	 * Saves through MediaStore.Images.Media.insertImage under a name built from the current time
	 * in milliseconds. A null returned URL and a thrown exception both show the failure toast; a
	 * null bitmap shows a longer not-loaded toast instead.
	 */
	public void savePic() {

		if (bitmap != null) {
			try {
				ContentResolver resolver = context.getContentResolver();
				String url = MediaStore.Images.Media.insertImage(resolver,
						bitmap, "share_(" + System.currentTimeMillis() + ").jpg",
						"share-天籁传音-美图");

				if (url != null) {
					Toast.makeText(context, "已成功保存到图库..",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(context, "尚未加载此图片,请稍后再试..", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onClick(View v) {
		// Only save has its own action here; every click, save included, is then passed on to the
		// base class's onClicked.
		switch (v.getId()) {
		case R.id.save:
			savePic();
			break;

		default:
			break;
		}

		super.onClicked(v);
	}

	/**
	 * The bitmap is kept as well as displayed, because savePic reads it from this field.
	 */
	public void setImageView(Bitmap bitmap) {
		this.bitmap = bitmap;
		mimageView.setImageBitmap(bitmap);
	}
}
