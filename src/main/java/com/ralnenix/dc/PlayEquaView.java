/*
 * Shows an eight-slider graphic equalizer with a preset spinner, an on/off button and a reset
 * button, and sends every gain to the shared Equalizer singleton. Choosing a preset in onSelected
 * copies ten gains into BandGain and mirrors them into define_. It then resets the eight sliders
 * in order, so each one pushes its band to the equalizer. Moving a slider instead changes one band
 * and saves all ten define_ values to the "defineequa" preferences as the custom preset. The host
 * supplies an EqualizerListener, which reports the on/off state and the default preset and hears
 * preset and on/off changes. It must be set before the view is laid out, because onSizeChanged
 * reads it without a null check.
 */
package com.ralnenix.dc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.equa.Equalizer;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcySlider;
import com.ralnenix.widget.TlcySpinner;

public class PlayEquaView extends RelativeLayout implements View.OnClickListener,
		TlcySlider.OnTlcySliderListener,TlcySpinner.OnTlcySpinnerSelectedListener {
	/**
	 * The one shared equalizer engine; every band change in this view goes through EquSetBandValue
	 * on this instance.
	 */
	Equalizer EqualizerSlider = Equalizer.getSingleInstance();
	EqualizerListener listener;
	/**
	 * Fifteen spinner labels. Spinner position n picks case n in onSelected, and position 14
	 * stands for the gains saved in preferences, which onSeek also switches the spinner to.
	 */
	private static final String[] presetsTypesStr={"普通","古典","俱乐部","舞曲","重低音","重高低音","重高音","重中音","现场","聚会","流行","瑞格舞","摇滚","专业","自定义"};
	TlcySlider touch_silder1 = null;
	TlcySlider touch_silder2 = null;
	TlcySlider touch_silder3 = null;
	TlcySlider touch_silder4 = null;
	TlcySlider touch_silder5 = null;
	TlcySlider touch_silder6 = null;
	TlcySlider touch_silder7 = null;
	TlcySlider touch_silder8 = null;

	/**
	 * Band index for the next InitEqualizerSlider call. It runs 0 to 7 and wraps, so eight calls
	 * in slider order give slider 1 band 0 through slider 8 band 7, and leave it at 0 for the next
	 * batch.
	 */
	int countequ = 0;
	private TlcySpinner equaSpinner;
	Button reset;
	Button presets_btn;
	Button onoff_btn;
	Boolean onoff_flag = true;
	/**
	 * Current gains for ten bands, filled by onSelected; only indices 0 to 7 have sliders.
	 */
	private int[] BandGain = new int[10] ;
	/**
	 * Field initializers run after the RelativeLayout constructor, so getContext() already works
	 * here. The array is loaded once from preferences and then kept in step with the gains on
	 * screen.
	 */
	private int[] define_ = getDefine();
	void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.playerequalizer,this);
		touch_silder1=(TlcySlider)findViewById(R.id.touch_silder1);
		touch_silder2=(TlcySlider)findViewById(R.id.touch_silder2);
		touch_silder3=(TlcySlider)findViewById(R.id.touch_silder3);
		touch_silder4=(TlcySlider)findViewById(R.id.touch_silder4);
		touch_silder5=(TlcySlider)findViewById(R.id.touch_silder5);
		touch_silder6=(TlcySlider)findViewById(R.id.touch_silder6);
		touch_silder7=(TlcySlider)findViewById(R.id.touch_silder7);
		touch_silder8=(TlcySlider)findViewById(R.id.touch_silder8);
		equaSpinner=(TlcySpinner)findViewById(R.id.presets);
		onoff_btn=(Button)findViewById(R.id.onoff);
		reset=(Button)findViewById(R.id.reset);
		reset.setOnClickListener(this);
		// skin is still 0 here, so the spinner is first drawn with the default skin;
		// setEqualizerListener and initSpinner draw it again later.
		equaSpinner.init(presetsTypesStr, presetsTypesStr, 0, skin);
		equaSpinner.setListener(this);
		equaSpinner.setButton(context.getString(R.string.userTipCancel));
		onoff_btn.setOnClickListener(this);
		// These eight calls start with countequ at 0 and isSele false. The sliders only show
		// BandGain, which is all zeros at this point, and the equalizer is not touched.
		InitEqualizerSlider(touch_silder1,false);
		InitEqualizerSlider(touch_silder2,false);
		InitEqualizerSlider(touch_silder3,false);
		InitEqualizerSlider(touch_silder4,false);
		InitEqualizerSlider(touch_silder5,false);
		InitEqualizerSlider(touch_silder6,false);
		InitEqualizerSlider(touch_silder7,false);
		InitEqualizerSlider(touch_silder8,false);
	}
 


	public PlayEquaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * Sets one slider's images and size and shows the gain for band countequ; when isSele is true
	 * it also applies that gain to the equalizer. The band comes from the counter, not from the
	 * slider, so callers must pass sliders 1 to 8 in order.
	 */
	private void InitEqualizerSlider(TlcySlider seekBar , boolean isSele) {
		seekBar.init(R.drawable.bg1, R.drawable.bg2, R.drawable.equafine) ;
		seekBar.setLayoutParams(new LinearLayout.LayoutParams(
				seekBar.getSeekWidth(),seekBar.getSeekHeight()));
		seekBar.setOnSeekListener(this);
		seekBar.setSeekValue(BandGain[countequ]);
		if(isSele){
			EqualizerSlider.EquSetBandValue(countequ,  BandGain[countequ]) ;
		}
	    countequ ++ ;
	    if(countequ>=8){
	    	countequ=0;
	    }
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(w>0){
			onSelected(listener.getEquaDefault());
			equaSpinner.init(presetsTypesStr, presetsTypesStr, listener.getEquaDefault(), skin);
		}
	}
	@Override
	public void onSeek(int per, TlcySlider equ_num) {
		switch (equ_num.getId()) {
		case R.id.touch_silder1:
			EqualizerSlider.EquSetBandValue(0, per);
			saveDefine(0,per);
			LogInfo.LogOut("onSeek  touch_silder1---per="+per+"   Result_DB="+per);
			break;
		case R.id.touch_silder2:
			EqualizerSlider.EquSetBandValue(1, per);
			saveDefine(1,per);
			LogInfo.LogOut("onSeek  touch_silder2---per="+per);
			break;
		case R.id.touch_silder3:
			EqualizerSlider.EquSetBandValue(2, per);
			saveDefine(2,per);
			LogInfo.LogOut("onSeek  touch_silder3---per="+per);
			break;
		case R.id.touch_silder4:
			EqualizerSlider.EquSetBandValue(3, per);
			saveDefine(3,per);
			LogInfo.LogOut("onSeek  touch_silder4---per="+per);
			break;
		case R.id.touch_silder5:
			EqualizerSlider.EquSetBandValue(4, per);
			saveDefine(4,per);
			LogInfo.LogOut("onSeek  touch_silder5---per="+per);
			break;
		case R.id.touch_silder6:
			EqualizerSlider.EquSetBandValue(5, per);
			saveDefine(5,per);
			LogInfo.LogOut("onSeek  touch_silder6---per="+per);
			break;
		case R.id.touch_silder7:
			EqualizerSlider.EquSetBandValue(6, per);
			saveDefine(6,per);
			LogInfo.LogOut("onSeek  touch_silder7---per="+per);
			break;
		case R.id.touch_silder8:
			EqualizerSlider.EquSetBandValue(7, per);
			saveDefine(7,per);
			LogInfo.LogOut("onSeek  touch_silder8---per="+per);
			break;
		}
		
	}
	
	@Override
	public void onSelected(int pos) {
		switch(pos){
		case 0:
			System.arraycopy(Equalizer.PRESET_NORMAL, 0, BandGain, 0, 10);
			break;
		case 1:
			System.arraycopy(Equalizer.PRESET_CLASSICAL, 0, BandGain, 0, 10);
			break;
		case 2:
			System.arraycopy(Equalizer.PRESET_CLUB, 0, BandGain, 0, 10);
			break;
		case 3:
			System.arraycopy(Equalizer.PRESET_DANCE, 0, BandGain, 0, 10);
			break;
		case 4:
			System.arraycopy(Equalizer.PRESET_FULLBASS, 0, BandGain, 0, 10);
			break;
		case 5:
			System.arraycopy(Equalizer.PRESET_FULLBASSTREBLE, 0, BandGain, 0, 10);
			break;
		case 6:
			System.arraycopy(Equalizer.PRESET_FULLTREBLE, 0, BandGain, 0, 10);
			break;
		case 7:
			System.arraycopy(Equalizer.PRESET_LAPTOP, 0, BandGain, 0, 10);
			break;
		case 8:
			System.arraycopy(Equalizer.PRESET_LIVE, 0, BandGain, 0, 10);
			break;
		case 9:
			System.arraycopy(Equalizer.PRESET_PARTY, 0, BandGain, 0, 10);
			break;
		case 10:
			System.arraycopy(Equalizer.PRESET_POP, 0, BandGain, 0, 10);
			break;
		case 11:
			System.arraycopy(Equalizer.PRESET_REGGAE, 0, BandGain, 0, 10);
			break;
		case 12:
			System.arraycopy(Equalizer.PRESET_ROCK, 0, BandGain, 0, 10);
			break;
		case 13:
			System.arraycopy(Equalizer.PRESET_TECHNO, 0, BandGain, 0, 10);
			break;
		case 14:
			System.arraycopy(getDefine(), 0, BandGain, 0, 10);
			break;
		}
		// Copies the chosen preset into define_, so a later slider move saves this preset with one
		// band changed. For example, after choosing position 3 and moving slider 2, the stored
		// custom gains are the position-3 preset with band 1 replaced.
		System.arraycopy(BandGain, 0, define_, 0, 10);
		// With countequ back at 0, these push bands 0 to 7 to the equalizer; bands 8 and 9 are
		// copied but not applied here.
		InitEqualizerSlider(touch_silder1,true);
		InitEqualizerSlider(touch_silder2,true);	
		InitEqualizerSlider(touch_silder3,true);
		InitEqualizerSlider(touch_silder4,true);
		InitEqualizerSlider(touch_silder5,true);
		InitEqualizerSlider(touch_silder6,true);
		InitEqualizerSlider(touch_silder7,true);
		InitEqualizerSlider(touch_silder8,true);
		
		if (listener != null) {
			listener.onSetDefault(pos);
		}
		
	}
	/**
	 * Reads ten gains stored under the keys "0" to "9" in the private "defineequa" preferences,
	 * using 0 for any missing key.
	 */
	private int[] getDefine() {
		int[] define=new int[10];
		SharedPreferences defineP = getContext()
				.getSharedPreferences("defineequa",
						Activity.MODE_PRIVATE);
		define[0] = defineP.getInt("0", 0);
		define[1] = defineP.getInt("1", 0);
		define[2] = defineP.getInt("2", 0);
		define[3] = defineP.getInt("3", 0);
		define[4] = defineP.getInt("4", 0);
		define[5] = defineP.getInt("5", 0);
		define[6] = defineP.getInt("6", 0);
		define[7] = defineP.getInt("7", 0);
		define[8] = defineP.getInt("8", 0);
		define[9] = defineP.getInt("9", 0);
		return define;
		
	}
	/**
	 * Updates one band of define_ and writes all ten values back, committing each key separately.
	 * It then moves the spinner to position 14 to show the custom entry.
	 */
	private void saveDefine(int define,int value ){
		define_[define]=value;
		SharedPreferences defineP = getContext()
				.getSharedPreferences("defineequa",
						Activity.MODE_PRIVATE);
		for(int i=0;i<define_.length;i++){
			defineP.edit().putInt(String.valueOf(i), define_[i]).commit();
		}
		equaSpinner.init(presetsTypesStr, presetsTypesStr, 14, skin);

	}
	/**
	 * Host callbacks. getEquaState and getEquaDefault supply the starting on/off state and preset
	 * position, onSetDefault hears every preset that is applied, and onEquaClose and onEquaOpen
	 * hear the on/off button.
	 */
	public interface EqualizerListener {
		void onEquaClose();
		void onSetDefault(int defult);
		void onEquaOpen(PlayEquaView playEquaView);
		boolean getEquaState();
		int getEquaDefault();
	}

	private int skin = 0;

	/**
	 * Stores the skin and the listener, which must not be null. It labels the on/off button from
	 * the host's state: 开启 (turn on) when off, 关闭 (turn off) when on. It then applies the host's
	 * default preset, which also calls back onSetDefault.
	 */
	public void setEqualizerListener(EqualizerListener l, int skin) {
		this.skin= skin;
		listener = l;
		onoff_flag = listener.getEquaState();
		// 初始化开关按钮
		if (!onoff_flag) {
			onoff_btn.setBackgroundResource(R.drawable.menu_button);
			onoff_btn.setText("开启");
		} else {
			onoff_btn.setBackgroundResource(R.drawable.menu_button);
			onoff_btn.setText("关闭");
		}
		
		onSelected(listener.getEquaDefault());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onoff:
			// Turning off updates the flag and the label here. Turning on only asks the host
			// through onEquaOpen; the flag changes only when changeOffButtonState(true) is called.
			if (onoff_flag) {
				onoff_flag = false;
				onoff_btn.setBackgroundResource(R.drawable.menu_button);
				onoff_btn.setText("开启");
				if (listener != null) {
					listener.onEquaClose();
				}
			} else {
				
				if (listener != null) {
					listener.onEquaOpen(PlayEquaView.this);
				}
			}
			break;
		case R.id.reset:
			// Reset applies preset 0 and moves the spinner back to it.
			onSelected(0);
			equaSpinner.init(presetsTypesStr, presetsTypesStr,0, skin);
			break;
		}
	}

	/**
	 * Lets the host match the button to the real state: true marks it on with the label 关闭, false
	 * marks it off with the label 开启.
	 */
	public void changeOffButtonState(boolean iscl) {
		if (iscl) {
			onoff_flag = true;
			onoff_btn.setBackgroundResource(R.drawable.menu_button);
			onoff_btn.setText("关闭");
		} else {
			onoff_flag = false;
			onoff_btn.setBackgroundResource(R.drawable.menu_button);
			onoff_btn.setText("开启");
		}
	
	}

	/**
	 * Draws the spinner again with a new skin at the host's default preset, or at position 0 when
	 * there is no listener; the gains are not applied again.
	 */
	public void initSpinner(int skin) {
		this.skin = skin;
		int def = 0;
		if(listener != null){
			def = listener.getEquaDefault();
		}
		equaSpinner.init(presetsTypesStr, presetsTypesStr,def, skin);
		
	}
}
