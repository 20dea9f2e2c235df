/*
 * Wraps a native ten-band audio equalizer in a singleton that is created on first use. The static
 * block loads the native library, the private constructor sets up ten bands, and the public
 * methods check their arguments or pass them to native calls. Callers get the instance, set band
 * gains, then pass PCM buffers through EquDoSample.
 */
package com.ralnenix.equa;

import com.ralnenix.Utils.LogInfo;

// 均衡器，用于音效处理
public class Equalizer {

	private static Equalizer mEqualizer = null;
	
	int mNativeEqualizerInJavaObj = 0;
	
	static {
		
		// This has to load before the constructor runs, because Intialize and every other native
		// method are linked against this library.
		System.loadLibrary("MacDecode");
	}

	/**
	 * 用于构造默认的10段均衡
	 */

	private Equalizer(){
		LogInfo.LogOut("Intialize  Intialize=10");
		// The band count of 10 matches the index range 0-9 that EquSetBandValue checks and the ten
		// entries in each preset.
		Intialize(10);
	}

	public void EquDoSample(byte []pcmData, int dataLen, int sampleRate, int bitSample, byte []outHardDec){
		// The arguments go to the native call unchanged, and bitSample fills the native parameter
		// declared as inChannelCount.
		DoEqualizer(pcmData, dataLen, sampleRate, bitSample, outHardDec);
	}

	/**
	 * 设置每个频段中心频率对应的增大量，-20-20之间
	 * @param bandIdx 频段序号，0-9之间
	 * @param val 增大量
	 */
	public void EquSetBandValue(int bandIdx, float val){
		LogInfo.LogOut("EquSetBandValue  bandIdx="+bandIdx);
		try {
			// Both ranges include their ends, so bandIdx 9 and val 20.0f pass. A bandIdx of 10 or
			// a val of 20.5f throws, the stack trace is printed, and the native band is left
			// unchanged.
			if ((bandIdx > 9)||(bandIdx < 0)) {
				throw new Exception(bandIdx + "not in(0,9), bandIndex exception");
			}
			else if ((val > 20.0f)||(val < -20.0f)) {
				throw new Exception(val + " not in(-20,20), val exception");
			}
			else {
				SetBandValue(bandIdx, val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将滑动条的值转换为分贝值
	 */
	protected int EquSliderValue2DB(int value){
		LogInfo.LogOut("EquSliderValue2DB  preVal="+value);
		return SliderValue2DB(value);
	}

	@Deprecated
	public void EquDestroy(){
		if (null != mEqualizer) {
			mEqualizer.Destroy();
			// Clearing the static field makes the next getSingleInstance call build a new object
			// and run Intialize(10) again.
			mEqualizer = null;
		}

	}

	private native void Intialize(int EqualizerBandCount);
	private native void DoEqualizer(byte[] inData, int inSize, int inSampleRate, int inChannelCount, byte[] outHardDec);
	private native void Destroy();
	private native void SetBandValue(int bandIdx, float val);
	private native int SliderValue2DB(int preVal);
	
	/**
	 * Each preset holds ten gains, one per band index 0-9, and every value lies within the -20 to
	 * 20 range that EquSetBandValue accepts.
	 */
	public static int[] PRESET_NORMAL = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	public static int[] PRESET_CLASSICAL = new int[] { 0, 0, 0, 0, 0, 0, -8, -8,
			-8, -10 };

	public static int[] PRESET_CLUB = new int[] { 0, 0, 3, 6, 6, 6, 3, 0, 0, 0 };

	public static int[] PRESET_DANCE = new int[] { 9, 6, 1, 0, 0, -6, -8, -8, 0,
			0 };

	public static int[] PRESET_FULLBASS = new int[] { 9, 9, 9, 5, 1, -4, -10,
			-11, -11, -11 };

	public static int[] PRESET_FULLBASSTREBLE = new int[] { 6, 6, 0, -7, -4, 1,
			8, 11, 12, 12 };

	public static int[] PRESET_FULLTREBLE = new int[] { -11, -11, -11, -4, 3, 10,
			16, 16, 16, 16 };

	public static int[] PRESET_LAPTOP = new int[] { 4, 11, 5, -4, -3, 1, 4, 10,
			13, 14 };

	public static int[] PRESET_LIVE = new int[] { -6, 0, 4, 5, 6, 6, 4, 3, 3, 3 };

	public static int[] PRESET_PARTY = new int[] { 7, 7, 0, 0, 0, 0, 0, 0, 7, 7 };

	public static int[] PRESET_POP = new int[] { -2, 4, 7, 8, 4, -1, -2, -2, -1,
			-1 };

	public static int[] PRESET_REGGAE = new int[] { 0, 0, 0, -6, 0, 6, 6, 0, 0, 0 };

	public static int[] PRESET_ROCK = new int[] { 7, 4, -5, -8, -2, 4, 8, 10, 10,
			10 };

	public static int[] PRESET_TECHNO = new int[] { 8, 6, 0, -6, -5, 0, 8, 10, 10,
			8 };

	/**
	 * 获取均衡器单例，首次调用时初始化
	 * 
	 * @return 初始化的均衡器对象
	 */
	public static Equalizer getSingleInstance() {

		if (mEqualizer == null)
			mEqualizer = new Equalizer();

		return mEqualizer;
	}
}
