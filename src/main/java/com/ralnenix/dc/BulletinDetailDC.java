/*
 * Shows one bulletin's summary and scrolling title, with a picture panel that opens and closes
 * through scale animations. setData stores the model and onShow copies it into the views, so the
 * model must be set before the screen is shown. The review button text and animation_flag track
 * whether the panel is open, and button taps go to the BulletinManager by view id.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.BulletinManager;
import com.ralnenix.model.BulletinModel;
import com.ralnenix.player.R;
import com.ralnenix.widget.TCLAutoScrollTextView;

public class BulletinDetailDC extends BaseDC {

	private Context context;
	public BulletinModel model;
	public ImageView imageView;
	/**
	 * True while the picture panel is closed or closing, and false after openWithAnimation.
	 */
	public boolean animation_flag = true;
	private Button back;
	private Button home;
	private TextView sumaryText;
	TCLAutoScrollTextView title;
	private BulletinManager manager;
	View v;
	public ImageView tclpicdisp;
	public Button bulletReview_btn;
	public Bitmap bitmap;
	Animation aOpen;
	Animation aClose;

	public BulletinDetailDC(Context context, int layoutId,
			BulletinManager manager) {
		super(context, layoutId, manager);
		// The manager is kept here as a BulletinManager as well as passed to super; onClicked
		// forwards through this field.
		this.manager = manager;
		this.context = context;

		back = (Button) findViewById(R.id.back);
		back.setTypeface(this.getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);

		home = (Button) findViewById(R.id.home);
		home.setTypeface(this.getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);

		sumaryText = (TextView) findViewById(R.id.summaryText);
		title = (TCLAutoScrollTextView) findViewById(R.id.titleText);
		v = (View) findViewById(R.id.picdisp_layout);
		tclpicdisp = (ImageView) findViewById(R.id.TclPicDisp);
		bulletReview_btn = (Button) findViewById(R.id.bulletReviewimages);
		aOpen = AnimationUtils.loadAnimation(context, R.anim.scale_animation);
		aClose = AnimationUtils
				.loadAnimation(context, R.anim.scale_animation_03);
		bulletReview_btn.setOnClickListener(this);
		tclpicdisp.setImageResource(R.drawable.big_formal);
	}

	public BulletinDetailDC(Context context, BaseManager manager) {
		super(context, manager);
	}

	public void changeTitle(String ctitle) {
		title.setVisibility(View.VISIBLE);
		// A title that is exactly 企业新闻 after trimming leaves the view as it was. A null, blank or
		// literal null title falls back to TCL企业新闻, and anything else is shown as given. Each new
		// text is followed by init and then startScroll.
		if (ctitle != null && ctitle.trim().equals("企业新闻")) {
		} else if ( ctitle != null && !ctitle.trim().equals("") && !ctitle.trim().equals("null")){
			title.setText(ctitle);
			title.init();
			title.startScroll();
		} else {
			title.setText("TCL企业新闻");
			title.init();
			title.startScroll();
		}
	}

	@Override
	public void onShow() {
		// With no model set, the views keep their previous content.
		if (model != null) {
			sumaryText.setText(model.summary);
			changeTitle(model.title);
		}
	}

	public void setData(BulletinModel model) {
		this.model = model;
	}

	@Override
	public void onClicked(View v) {
		manager.onClicked(v.getId());
	}

	/**
	 * 关闭
	 */
	public void closeWithAnimation() {
		// The listener is attached right after the animation starts, and the panel is hidden only
		// once the close animation ends, so it stays visible while shrinking.
		v.startAnimation(aClose);
		animation_flag = true;
		bulletReview_btn.setText(context.getString(R.string.Reviewimages));
		aClose.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				v.setVisibility(View.GONE);
				System.gc();
			}
		});
	}

	/**
	 * 打开
	 */
	public void openWithAnimation() {
		getPic();
		v.setVisibility(View.VISIBLE);
		v.startAnimation(aOpen);
		bulletReview_btn.setText(context.getString(R.string.Closeimages));
		animation_flag = false;
		// Without a bitmap, the bundled big_formal image is decoded and shown instead.
		if(bitmap==null){
			tclpicdisp.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.big_formal));
		} else{
			tclpicdisp.setImageBitmap(bitmap);
		}
		aOpen.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	/**
	 * Its body is empty, so the picture shown comes from the public bitmap field or the fallback
	 * image.
	 */
	public void getPic() {
	}
}
