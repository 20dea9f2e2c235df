/*
 * Shows the detail screen for one item held in a BaoBeiDescModel: a spinner dialog opens as soon
 * as the screen is built, and init fills the labels and image from the model and then closes the
 * spinner. Callers assign the model with setBaobei before calling init, because init reads every
 * value from it. Back, home and buy taps are forwarded to the manager as handler messages, but
 * only while Application.dcEngine.notAnimition() is true.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class BaoBeiDescDC extends BaseDC {

	/**
	 * These initializers run after the super constructor returns, so findViewById sees the layout
	 * given by layoutId.
	 */
	TextView title = (TextView) this.findViewById(R.id.bb_title);
	TextView price = (TextView) this.findViewById(R.id.bb_price);
	TextView sal = (TextView) this.findViewById(R.id.bb_sal);
	TextView grad = (TextView) this.findViewById(R.id.bb_grad);
	TextView volum = (TextView) this.findViewById(R.id.bb_volum);
	TextView loc = (TextView) this.findViewById(R.id.bb_loc);
	TextView locText = (TextView) this.findViewById(R.id.text05);
	public ImageView img = (ImageView) this.findViewById(R.id.bb_img);
	ProgressDialog progress;
	public Bitmap bitmap;
	public Canvas c;

	BaoBeiDescModel baobei;

	Button back = (Button) this.findViewById(R.id.bbd_back);
	Button home = (Button) this.findViewById(R.id.bbd_home);
	Button buy;

	public BaoBeiDescDC(Context context, int layoutId, BaseManager manager) {
		super(context, layoutId, manager);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		buy = (Button) findViewById(R.id.bb_buy);
		buy.setOnClickListener(this);
		baobei = new BaoBeiDescModel();
		// The spinner opens from the constructor and stays up until init or dismissDialog closes
		// it.
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progress.setIndeterminate(false);
		progress.setMessage("正在请求数据.....");
		progress.setMax(1000);
		progress.setProgress(1);
		progress.show();
	}

	public void showTipDialog(String msg) {
		TlcyTipDialog tipDialog = new TlcyTipDialog(BaoBeiDescDC.this, context);
		tipDialog.setTitleText(context.getString(R.string.userTip));
		tipDialog.setMessageText(msg);
		tipDialog.setOnlyOkPositiveMethod(context
				.getString(R.string.userTipOk));
		tipDialog.show();
	}

	public BaoBeiDescModel getBaobei() {
		return baobei;
	}

	public void setBaobei(BaoBeiDescModel baobei) {
		this.baobei = baobei;
	}

	@Override
	public void onClicked(View v) {
		// Taps that arrive while notAnimition() is false are dropped entirely, including the call
		// to super.onClicked.
		if (Application.dcEngine.notAnimition()) {
			switch (v.getId()) {
			case R.id.bbd_back:
				// Back sends what 110 with arg1 2, home sends the empty message 120, and buy sends
				// its own view id as the message code.
				manager.sendMessage(manager.obtainMessage(110, 2, 0));
				break;
			case R.id.bbd_home:
				manager.sendEmptyMessage(120);
				break;
			case R.id.bb_buy:
				manager.sendEmptyMessage(R.id.bb_buy);
			}
			super.onClicked(v);
		}
	}

	public void init(Bitmap bmap) {
		// setFlags(8) replaces all paint flags with Paint.UNDERLINE_TEXT_FLAG, so these four
		// labels are drawn underlined.
		grad.getPaint().setFlags(8);
		volum.getPaint().setFlags(8);
		sal.getPaint().setFlags(8);
		loc.getPaint().setFlags(8);
		grad.setText(baobei.getScore() + " 级");
		volum.setText(baobei.getVolume() + " 件");
		sal.setText(baobei.getNick());
		// A null, empty or all-space location hides both the value and its label view text05; the
		// text is still assigned below.
		if (baobei.getLocation() == null||baobei.getLocation().trim().equals("")) {
			loc.setVisibility(View.GONE);
			locText.setVisibility(View.GONE);
		} else {
			loc.setVisibility(View.VISIBLE);
			locText.setVisibility(View.VISIBLE);
		}
		loc.setText(baobei.getLocation());
		bitmap = bmap;
		img.setImageBitmap(bitmap);
		c = new Canvas();
		img.draw(c);
		PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		c.setDrawFilter(mPaintFlagsDrawFilter);

		// A null title leaves whatever text the view already had; otherwise any HTML markup in the
		// trimmed title is rendered.
		if (baobei.getTitle() != null)
			title.setText(Html.fromHtml(baobei.getTitle().trim()));
		price.getPaint().setFlags(8);
		price.setText(baobei.getPrice());
		// Unlike dismissDialog, this dismisses without first checking isShowing.
		progress.dismiss();
	}

	public void dismissDialog() {
		if (progress.isShowing()) {
			progress.dismiss();
		}
	}

	public void showDialog(String title, String msg) {
		TlcyTipDialog tipDialog = new TlcyTipDialog(BaoBeiDescDC.this, context);
		tipDialog.setTitleText(title);
		tipDialog.setMessageText(msg);
		tipDialog.setOnlyOkPositiveMethod(context
				.getString(R.string.userTipOk));
		tipDialog.show();
	}
}
