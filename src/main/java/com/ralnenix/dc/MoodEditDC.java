/*
 * Runs the edit screen for a mood post: a text field capped at 140 characters plus optional image
 * and music attachments, each with a flag view and a delete icon. onEdit fills the screen from an
 * existing Mood, onImageSeted and onMusicSeted show the attachment flags once something is
 * attached, and onClicked clears an attachment locally before, or instead of, handing the click to
 * the base class.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralnenix.common.ImageInterface;
import com.ralnenix.data.Mood;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.manager.MoodEditManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class MoodEditDC extends Space_BaseDC implements ImageInterface {
	/**
	 * Initialised after the superclass constructor returns, so the lookup sees the layout it set
	 * up.
	 */
	Button back=(Button) findViewById(R.id.leftButton);
	Button finished;
	Button homebtn;
	public ExpressionEditText descriptionEt;
	public ImageView imageUrl;
	ImageView imageDele;
	Button music;
	ImageView musicDele;
	public MoodEditDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		finished=(Button) findViewById(R.id.rightButton);
		finished.setTypeface(getTypeFace());
		finished.setText("完成");
		finished.setOnClickListener(this);
		
		homebtn=(Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		
		findViewById(R.id.insertPic).setOnClickListener(this);
		findViewById(R.id.insertMusic).setOnClickListener(this);
		findViewById(R.id.insertExpression).setOnClickListener(this);
		descriptionEt = (ExpressionEditText)findViewById(R.id.moodeditdescription);
		// The length filter cuts typed or pasted text at 140 characters.
		descriptionEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(140)}) ;
		imageUrl = (ImageView)findViewById(R.id.insertedImageFlag);
		imageDele = (ImageView)findViewById(R.id.insertedImageDele);
		music = (Button)findViewById(R.id.insertedMusicFlag);
		musicDele = (ImageView)findViewById(R.id.insertedMusicDele);
		imageDele.setOnClickListener(this);
		musicDele.setOnClickListener(this);
	}
	
	public void onEdit(Mood moodDetail){
		descriptionEt.setExpressionText(moodDetail.description);
		// The flags stay as the layout left them when the mood has no image or music; only these
		// branches make them visible.
		if (moodDetail.hasImage) {
			imageUrl.setVisibility(View.VISIBLE);
			imageDele.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = new ImageLoader();

			// The bitmap returned by loadImg is set at once; the image view itself is also passed
			// to the loader.
			imageUrl.setImageBitmap(imageLoader.loadImg(moodDetail.imageUrl, imageUrl,false));
		}
		if (moodDetail.hasMusic) {
			music.setVisibility(View.VISIBLE);
			musicDele.setVisibility(View.VISIBLE);
		}
	}
	
	public void onMusicSeted(){
		music.setVisibility(View.VISIBLE);
		musicDele.setVisibility(View.VISIBLE);
	}

	/**
	 * Also empties the manager's audioList, so the manager must be a MoodEditManager or the cast
	 * fails.
	 */
	public void onMusicSetNull(){
		music.setVisibility(View.GONE);
		musicDele.setVisibility(View.GONE);
		((MoodEditManager)manager).audioList.clear();
	}
	
	@Override
	public void onImageSeted() {
		imageDele.setVisibility(View.VISIBLE);
		imageUrl.setVisibility(View.VISIBLE);
		imageUrl.buildDrawingCache();
		imageUrl.invalidate();
	}
	@Override
	public void onClicked(View v) {
		// Image delete is cleared here and still passed to the base handler, while music delete
		// stops here, so the base class never sees musicDele clicks.
		if (v == imageDele) {
			imageUrl.setImageBitmap(null);
			imageUrl.setVisibility(View.GONE);
			imageDele.setVisibility(View.GONE);
			super.onClicked(v);
		}
		else if (v == musicDele) {
			onMusicSetNull();
		}else {
			super.onClicked(v);
		}
	
	}
}
