/*
 * Runs a step-by-step guide overlay. A reset click calls UserGuiderDialogStart, and confirming its
 * dialog shows guide_button0 with a screen-sized image and a toast. Each later step button hides
 * itself and reveals the next one with a new scaled image and toast text. The five static flags
 * are shared by all instances and make each step button take two clicks: the first only cancels
 * the toast and drops the image, and the second advances. myBmp holds the single current guide
 * image and is replaced through getBitmap and ImageScale.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.UserGuiderInfoDC;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyMyToast;

import java.io.IOException;
import java.io.InputStream;

public class UserGuideInfoManager extends BaseManager{
	
	UserGuiderInfoDC userGuiderInfoDC;
	/**
	 * Set in the constructor and used for resources, strings, dialogs and the toast.
	 */
	Context context;
	/**
	 * These are static, so a step already clicked once stays armed across new instances until
	 * UserGuiderDialogStart clears all five.
	 */
	private static boolean guide_flag_cancel_0=false;
	private static boolean guide_flag_cancel_1=false;
	private static boolean guide_flag_cancel_2=false;
	private static boolean guide_flag_cancel_3=false;
	private static boolean guide_flag_cancel_4=false;	
	/**
	 * The current scaled guide image; ImageScale sets it and distoryBitmap clears it.
	 */
	Bitmap myBmp = null;
	private String all_messageString=null;
	public TlcyMyToast all_toast = null;
	private TlcyDialog dialog=null;
	
	public UserGuideInfoManager(Context context) {
		super(context);
		this.context=context;
		// The toast is created while all_messageString is still null; each show is preceded by
		// setText with the current text.
		all_toast=new TlcyMyToast(this,context,all_messageString);
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_BACK_OUT_END:
				 userGuiderInfoDC = null;
				 break;
		}
	}
	public void onClicked(int viewId) {
		switch(viewId){
		    case R.id.back:
		    	distoryBitmap();
		    	back();
		    	break;
		    case R.id.home:
		    	distoryBitmap();
		    	quitToMainDC();
		    	break;
		    case R.id.guide_button0:
		    	// On the first click the toast is cancelled, the image is dropped and the flag is
		    	// armed; the next click hides this button and shows guide_button1 with the
		    	// space_guide1 image.
		    	if(guide_flag_cancel_0==false){
			    		CancelToastandRecycleBitmap();
			    		guide_flag_cancel_0=true;
			    	}else{
			    		userGuiderInfoDC.guide_button0.setVisibility(View.GONE);
			    		// The hidden button's drawing cache is released before getBitmap replaces
			    		// myBmp with the next step's image.
			    		userGuiderInfoDC.guide_button0.destroyDrawingCache();
			    		getBitmap(Application.getLayoutId(R.drawable.space_guide1));
			    		userGuiderInfoDC.guide_button1.setImageBitmap(myBmp);
			    		userGuiderInfoDC.guide_button1.setVisibility(View.VISIBLE);
			    		all_messageString=context.getString(R.string.Newguidefirstpage);
			    		all_toast.setText(all_messageString);
			    		all_toast.show();
			    	}
		    	break;
		    case R.id.guide_button1:
		    	if(guide_flag_cancel_1==false){
			    		CancelToastandRecycleBitmap();
			    		guide_flag_cancel_1=true;
				    }else{
				    	userGuiderInfoDC.guide_button1.setVisibility(View.GONE);
				    	userGuiderInfoDC.guide_button1.destroyDrawingCache();
				    	// Step order follows the calls, not the resource names: step 1 loads
				    	// space_guide3 for guide_button2, and step 2 loads space_guide2 for
				    	// guide_button3.
				    	getBitmap(Application.getLayoutId(R.drawable.space_guide3));
				    	userGuiderInfoDC.guide_button2.setImageBitmap(myBmp);
				    	userGuiderInfoDC.guide_button2.setVisibility(View.VISIBLE);
				    	all_messageString=context.getString(R.string.Newguideinfo);
				    	all_toast.setText(all_messageString);
				    	all_toast.show();
				    }
		    	break;
		    case R.id.guide_button2:
		    	if(guide_flag_cancel_2==false){
			    		CancelToastandRecycleBitmap();
				    	guide_flag_cancel_2=true;
				    }else{
				    	userGuiderInfoDC.guide_button2.setVisibility(View.GONE);
				    	userGuiderInfoDC.guide_button2.destroyDrawingCache();
				    	getBitmap(Application.getLayoutId(R.drawable.space_guide2));
				    	userGuiderInfoDC.guide_button3.setImageBitmap(myBmp);
				    	userGuiderInfoDC.guide_button3.setVisibility(View.VISIBLE);
				    	all_messageString=context.getString(R.string.Newguideaddfriend);
				    	all_toast.setText(all_messageString);
				    	all_toast.show();
				    }
		    	break;
		    case R.id.guide_button3:
		    	if(guide_flag_cancel_3==false){
			    		CancelToastandRecycleBitmap();
			    		guide_flag_cancel_3=true;
			    	}else{
			    		userGuiderInfoDC.guide_button3.setVisibility(View.GONE);
			    		userGuiderInfoDC.guide_button3.destroyDrawingCache();
			    		// Steps 3 and 4 reveal no further button and load no image; they show the
			    		// end-of-guide string plus a fixed suffix through shownormal instead of
			    		// show.
			    		all_messageString=context.getString(R.string.Newguidelinesend)+"，点击开始重新进入引导！";
			    		all_toast.setText(all_messageString);
			    		all_toast.shownormal();
			    	 }
			    	break;
		    case R.id.guide_button4:
		    		if(guide_flag_cancel_4==false){
			    		CancelToastandRecycleBitmap();
			    		guide_flag_cancel_4=true;
			    	}else{
			   			 userGuiderInfoDC.guide_button4.setVisibility(View.GONE);
			   			 userGuiderInfoDC.guide_button4.destroyDrawingCache();
				   		 all_messageString=context.getString(R.string.Newguidelinesend)+"，点击开始重新进入引导！";
				   		 all_toast.setText(all_messageString);
				   		 all_toast.shownormal();
				   	    }
		    		break;
		    case R.id.userguiderreset:
				    // Resetting cancels the current toast and image first, then reopens the
				    // confirmation dialog.
				    CancelToastandRecycleBitmap();
		    		UserGuiderDialogStart();
		        	 break;
	    }
	}
   private void CancelToastandRecycleBitmap() 
   {
		    distoryBitmap();
			// The null check lets this run even when no toast exists.
			if(all_toast!=null)
			all_toast.cancel();
	}

	public boolean back() {
		// Back only leaves the manager and reports true; the base-class back is not called here.
		Application.leaveManager();
		return true;
	}

	/**
	 * Builds the view lazily; getLastDC returns this same view, so this manager has a single
	 * screen.
	 */
	public BaseDC getMainDC() {
		if (userGuiderInfoDC == null) 
		 userGuiderInfoDC = new UserGuiderInfoDC(context, R.layout.userguiderinfo, this);
		return userGuiderInfoDC;
	}

	public BaseDC getLastDC() {
		return getMainDC();
	}
	/*用户引导提示框*/
	public void UserGuiderDialogStart(){
		// All five flags are cleared, so every step again needs its first cancel click.
		guide_flag_cancel_0=false;
		guide_flag_cancel_1=false;
		guide_flag_cancel_2=false;
		guide_flag_cancel_3=false;
		guide_flag_cancel_4=false;
		// An earlier dialog that is still open is dismissed, so only one confirmation is on
		// screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		all_messageString=context.getResources().getString(R.string.Newguidelines);
		dialog = new TlcyDialog(context);
		dialog.setTitleText(context.getString(R.string.hint));
		dialog.setMessageText(all_messageString);
		dialog.setPositiveMethod(context.getString(R.string.OK_Txt), context.getString(R.string.CANCEL_Txt), new TlcyDialog.TlcyDialogListener() {
			public void onClick() {
				// Confirm loads the first guide image into guide_button0 and shows the overall
				// instructions toast; userGuiderInfoDC must already exist from getMainDC.
				getBitmap(Application.getLayoutId(R.drawable.space_guide));
			    userGuiderInfoDC.guide_button0.setImageBitmap(myBmp);
			    userGuiderInfoDC.guide_button0.setVisibility(View.VISIBLE);
			    all_messageString=context.getResources().getString(R.string.Newguideallinstr);
			    all_toast.setText(all_messageString);
			    all_toast.show();
			}
		}, new TlcyDialog.TlcyDialogListener() {
			public void onClick() {
				// Cancel hides all five step buttons, so no guide step stays visible.
				userGuiderInfoDC.guide_button0.setVisibility(View.GONE);
				userGuiderInfoDC.guide_button1.setVisibility(View.GONE);
				userGuiderInfoDC.guide_button2.setVisibility(View.GONE);
				userGuiderInfoDC.guide_button3.setVisibility(View.GONE);
				userGuiderInfoDC.guide_button4.setVisibility(View.GONE);
			}
		});
		dialog.show();
	}
	/**
	 * Stretches the bitmap to the screen size held by the view, scaling width and height
	 * independently, so the aspect ratio is not kept. For example, a 480x800 image on a 720x1280
	 * screen gives scale_w = 1.5 and scale_h = 1.6. The result is stored in myBmp.
	 */
	public void ImageScale(Bitmap bitmap) {
		int src_w = bitmap.getWidth();
		int src_h = bitmap.getHeight();
		float scale_w = ((float) userGuiderInfoDC.ScreenWidth) / src_w;
		float scale_h = ((float) userGuiderInfoDC.ScreenHeight) / src_h;
		Matrix matrix = new Matrix();
		matrix.postScale(scale_w, scale_h);
		myBmp = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
	}
	/**
	 * Decodes a raw resource into a bitmap and passes it to ImageScale, which fills myBmp. The
	 * stream is closed in finally whether decoding succeeds or throws, and close errors are
	 * ignored.
	 */
	public  void getBitmap(int id) {
		// The previous image reference is dropped before the new one is made.
		distoryBitmap();
		int temp_id = id;
		Resources res = context.getResources();
		InputStream is = res.openRawResource(temp_id);
		BitmapDrawable bmpDraw;
		try {
			bmpDraw = new BitmapDrawable(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		Bitmap bmp = bmpDraw.getBitmap();
		ImageScale(bmp);
	}

	/**
	 * Clears the myBmp reference only when a bitmap that has not been recycled is held; an already
	 * recycled bitmap leaves the field unchanged.
	 */
	public void distoryBitmap() {
		if (myBmp != null && !myBmp.isRecycled()) {
			myBmp = null;
		}
	}
}
