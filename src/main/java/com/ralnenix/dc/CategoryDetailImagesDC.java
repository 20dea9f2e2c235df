/*
 * Shows a model's cover images in a swipeable gallery with back and save buttons, and a loading
 * layout while images are missing. The inner adapter asks an ImageLoader for each cover URL. When
 * no bitmap is ready, it shows a placeholder and the loading layout, and refreshImage makes the
 * gallery rebind so those rows are retried. Tapping an image toggles both buttons, back sends
 * message 0 to the manager, and save writes the selected cover's locally loaded bitmap to the
 * device image store.
 */
package com.ralnenix.dc;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnenix.engine.ImageLoader;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.CategoryDetailModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

public class CategoryDetailImagesDC extends BaseDC implements AdapterView.OnItemClickListener{
	
	/**
	 * Loading indicator, made visible while a gallery row has no bitmap and hidden once one is
	 * bound.
	 */
	View getImageLayout=null;
	public CategoryDetailModel model;
	
	Gallery gallery;
	
	GalleryAdpter adpter;
	
	Button back,save;
	
	public CategoryDetailImagesDC(Context c, int layoutId,
			BaseManager baseManager ,CategoryDetailModel m) {

		super(c, layoutId, baseManager);
		
		model=m;
		
		String[] coversUrl=model.coversUrl;

		gallery=(Gallery) findViewById(R.id.cgdGallery);
		
		gallery.setSpacing(10);
		
		adpter=new GalleryAdpter();
		
		gallery.setAdapter(adpter);
		
		gallery.setOnItemClickListener(this);

		back=(Button) findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		
		save=(Button) findViewById(R.id.save);
		save.setTypeface(getTypeFace());
		save.setText("保存");
		save.setOnClickListener(this);
		
		getImageLayout = findViewById(R.id.getImageLayout);
	}

	public void savePic(){
		// Uses the gallery's current selection, and only the upper bound is checked here; any
		// exception from indexing, the local load or the insert lands in the catch and shows the
		// failure toast.
		int pos=gallery.getSelectedItemPosition();
		if(model.coversUrl!=null&&pos<model.coversUrl.length){
			try{
				ImageLoader loader=new ImageLoader();
				Bitmap bm=loader.loadLocalImg(model.coversUrl[pos]);
				// A null bitmap means the cover is not available locally yet, so the user is asked
				// to retry rather than saving.
				if(bm==null){
					 Toast t=Toast.makeText(context, "尚未加载此图片,请稍后再试..",Toast.LENGTH_LONG);
					 t.show(); 
					 return;
				}
				
				 ContentResolver cr=context.getContentResolver();
				
			      // insertImage returns null on failure; the current time in milliseconds in the
			      // title gives repeated saves of one model distinct names.
			      if(MediaStore.Images.Media.insertImage(cr, bm, model.name+"("+System.currentTimeMillis()+")"+".jpg", model.name+"-天籁传音-美图")!=null){
			    	 Toast  t= Toast.makeText(context, "已成功保存到图库..", Toast.LENGTH_SHORT);
			    	 t.show(); 
			      }else{
			    	  Toast t=Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT);
			    	  t.show(); 
			      }
			}catch(Exception ex){
				ex.printStackTrace();
				Toast t= Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT);
				t.show();
			}

		}else{
			Toast t=Toast.makeText(context, "尚未加载此图片,请稍后再试..", Toast.LENGTH_LONG);
			t.show(); 
		}
	
	}
	
	@Override
	public void onClick(View v) {
		if(v==back){
			// Back is ignored while notAnimition() returns false.
			if(notAnimition()){
				manager.sendEmptyMessage(0);
			}
		}else if(v==save){
			savePic();
		}
	}

	class GalleryAdpter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null URL array gives an empty gallery, so getView never indexes it.
			return model.coversUrl==null?0:model.coversUrl.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv=null;
			if(convertView==null){
				iv=new ImageView(context);
				iv.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			}else{
				iv=(ImageView) convertView;
			}
			
			ImageLoader loader=new ImageLoader();
			// A null result means nothing is ready for this URL yet, so the placeholder is shown
			// and the loading layout is made visible.
			Bitmap bm=loader.loadImg(model.coversUrl[position], iv, false);
			dismissGettingImage();
			if(bm==null){
				showGetingImage();
				iv.setImageResource(Application.getLayoutId(R.drawable.init));
			}else{
				iv.setImageBitmap(bm);
				dismissGettingImage();
			}
			
			return iv;
		}
		
	}
	
	public void showGetingImage() {
		getImageLayout.setVisibility(View.VISIBLE);		
	}
	
	public void dismissGettingImage() {
		getImageLayout.setVisibility(View.GONE);
	}

	public void refreshImage() {
		if(adpter!=null){
			adpter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Back's visibility alone decides the toggle, so both buttons always switch together.
		if(back.getVisibility()==View.VISIBLE){
			back.setVisibility(View.INVISIBLE);
			save.setVisibility(View.INVISIBLE);
		}else{
			back.setVisibility(View.VISIBLE);
			save.setVisibility(View.VISIBLE);
		}
		
	}
}
