/*
 * Loads images into ImageViews from a disk cache whose file names are the uppercase MD5 of the
 * URL, and downloads missing images on a background thread. loadImgBy tries the cache first. On a
 * miss it adds the view to a static map keyed by URL, so requests for the same URL share one
 * download and only the first request starts a thread. That thread streams the HTTP body into the
 * cache file, decodes a downsampled copy and posts it to a Handler. The Handler takes the URL's
 * waiting list out of the map and sets the bitmap on each view whose tag still matches the URL.
 * The current bitmap is held only through a weak reference, and the first load in the process
 * deletes cache files older than a week.
 */
package com.ralnenix.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.MD5;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader {
	public static final int LOAD_SUCCESS = 0;
	public static final int SAVE_SUCCESS = 1;
	public static final String IMAGE_URL = "IMAGE_URL";
	/**
	 * Static, so the cache sweep in loadImgBy runs once per process, not once per loader.
	 */
	private static boolean isAppRun;
	/**
	 * Every load step replaces this reference, and all reads go through getBitmap, which yields
	 * null if nothing is set or the bitmap was collected.
	 */
	WeakReference<Bitmap> bitmapReference = null;
	private boolean isSmall = false;
	/**
	 * Target bounds for getSampleSize: a true flag uses 60x60, and false uses 500x800.
	 */
	private final int ICONW=60;
	private final int ICONH=60;
	private final int PICW=500;
	private final int PICH=800;
	
	/**
	 * Holds only URLs whose download is still pending, and every access synchronizes on the map
	 * itself. The Handler removes an entry on success, and the download thread removes it on
	 * failure, so a later request can start a new download.
	 */
	private static HashMap<String,ArrayList<ImageObj>> map = new HashMap<String,ArrayList<ImageObj>>();
	/**
	 * Pairs a waiting view with the isSmall value captured when it was queued.
	 */
	class ImageObj{
		ImageView imageView;
		boolean isSmall;
	}
	/**
	 * Created with the no-argument Handler constructor, so the loader must be built on a thread
	 * that has a Looper, and messages run on that thread.
	 */
	private Handler loaderImageHandler;
	
	private Bitmap getBitmap()
	{
		if(bitmapReference!=null)
		{
			return bitmapReference.get();
		}
		else
		{
			return null;
		}
	}
	
	public void scaleBitmap()
	{
		try {
			final int MAX_SIZE=70;
			// 70dp in pixels, rounded. At density 2 this is 140, so a 700x350 bitmap gets
			// scaleValue 140*100/700 = 20 and becomes 140x70. The clamp to 1..100 keeps it from
			// ever enlarging an image. Any exception, such as a null bitmap, is printed and the
			// old reference stays.
			final int destWidth = (int) (MAX_SIZE * SpaceActivity.application.getResources().getDisplayMetrics().density + 0.5);
			//取当前分辨率下的缩放值
			int scaleValue = destWidth*100/Math.max(getBitmap().getHeight(), getBitmap().getWidth());
			//如果缩放值过小或者过大就进行纠正
			if(scaleValue<1)scaleValue=1;
			scaleValue=scaleValue>100?100:scaleValue;
			bitmapReference=new WeakReference(Bitmap.createScaledBitmap(getBitmap(), getBitmap().getWidth()*scaleValue/100,getBitmap().getHeight()*scaleValue/100, false));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public ImageLoader(){
		loaderImageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Stores the delivered bitmap, then removes the waiting list under the lock, so
				// requests that arrive afterwards begin a fresh cache lookup.
				if (msg.what == LOAD_SUCCESS) {
				Bitmap loaded = (Bitmap) msg.obj;
				if(loaded != null){
					bitmapReference=new WeakReference(loaded);
				}
				//只有这个图片还是在原先的UI中显示才更新该图片
				ArrayList<ImageObj> arr = null;
				synchronized (map) {
				if(map.containsKey(mUrl)){
					arr = map.get(mUrl);
					map.remove(mUrl);
				}
				}
				if(arr != null){
					for(ImageObj obj:arr){
						
					if(obj.isSmall)
					{
						if(getBitmap()!=null&&getBitmap().getHeight()>0){
							scaleBitmap();
						}
						
					}
						if(getBitmap()!=null && mUrl.equals(obj.imageView.getTag(R.layout.space_main))){
							obj.imageView.setImageBitmap(getBitmap());
						}
					}
				}
				}
			}
		};
	}
	
	private String mUrl;
	private ImageView mImageView;
	
	/**
	 * Cache-only lookup with the 500x800 bounds; it returns null on a miss and never touches the
	 * network.
	 */
	public Bitmap loadLocalImg(String url)
	{
		bitmapReference=new WeakReference(getBitmapFromLocal(url,false));
		return getBitmap();
	}
		
		/**
		 * Sets the isSmall field, which later calls without this flag keep using. It decodes at
		 * 500x800 bounds and shrinks to 70dp afterwards when small.
		 */
		public Bitmap loadImg(String url,ImageView imageView,boolean isSmallFlag)
		{
			isSmall=isSmallFlag;
			return loadImgBy(url,imageView,false);
		}
		
		/**
		 * Decodes at the 60x60 icon bounds.
		 */
		public Bitmap loadImg(String url,ImageView imageView)
		{
			return loadImgBy(url, imageView, true);
		}
		
		private Bitmap loadImgBy(String url, ImageView imageView,boolean flag){
			mUrl = url;
			mImageView = imageView;
			// An empty URL still resets the tag, so a pending download for the view's previous URL
			// will not overwrite it. No download starts.
			if (TextUtils.isEmpty(mUrl)) {
				mImageView.setTag(R.layout.space_main, mUrl);
				return null;
			}
			
			if(!isAppRun){
				//start app delete old cache
				clearCache();
				isAppRun = true;
			}
			bitmapReference=new WeakReference(getBitmapFromLocal(mUrl,flag));
			if(getBitmap()!=null)
			{
				
				if(isSmall){
					scaleBitmap();
				}
				// Tagging on a hit makes the Handler's tag check skip this view if an older
				// download for it completes later.
				mImageView.setTag(R.layout.space_main, mUrl);
				
				return getBitmap();
			}
			else
			{
				// Miss: the caller gets null now and the view is filled in later by the Handler.
				final ImageObj obj = new ImageObj();
				obj.imageView = mImageView;
				obj.imageView.setTag(R.layout.space_main, mUrl);
				obj.isSmall = isSmall;
				
				synchronized (map) {
				// An existing entry means a download is already running, so the view is only
				// appended.
				if(map.containsKey(mUrl)){
					ArrayList<ImageObj> arr = map.get(mUrl);
					arr.add(obj);
					LogInfo.LogOut("ImageLoader.igrThread\t\tmImageView="+mImageView+"\t\turl="+mUrl);

				}else{
					ArrayList<ImageObj> arr = new ArrayList<ImageObj>();
					arr.add(obj);
					map.put(mUrl, arr);
				
					Thread thread = new Thread(){
						public void run() {
				
				HttpURLConnection conn = null;
				InputStream is = null;

				try {
				try {
									
					LogInfo.LogOut("ImageLoader.thread="+this.getName()+"\t\tmImageView="+mImageView+"\t\turl="+mUrl);
					// A response code other than 200 leaves loaded null, so the entry is dropped
					// and the queued views are never updated.
					URL tempUrl = new URL(Configs.serverUrl(mUrl));
					conn = (HttpURLConnection) tempUrl.openConnection();
					conn.setDoInput(true);
					
					LogInfo.LogOut("--conn.getResponseCode() = "+conn.getResponseCode());
					Bitmap loaded = null;
					 //200 读取输入流  
					if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){  
		                //获取读取url的输入流  
		                is = conn.getInputStream(); 
		                loaded = saveBitmapToLocal(mUrl, is,isSmall);
		                bitmapReference=new WeakReference(loaded);
					}  
					
					if(loaded != null){
						// The bitmap travels in the message's obj to the Handler's thread.
						loaderImageHandler.sendMessage(loaderImageHandler.obtainMessage(LOAD_SUCCESS, loaded));
					}else{
						synchronized (map) {
							map.remove(mUrl);
						}
					}
					
				} catch (Exception e) {
					synchronized (map) {
						map.remove(mUrl);
					}
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}

					if (conn != null) {
						conn.disconnect();
					}
				}
				}
				catch(OutOfMemoryError m)
				{
					synchronized (map) {
						map.remove(mUrl);
					}
					System.gc();
				}
				
					}
				};
				thread.start();
			}
			}
			return null;
		}
		}

		/**
		 * 将输入流保存到本地缓存文件，并按flag指定的尺寸解码返回图片
		 * **/
		private Bitmap saveBitmapToLocal(String url, InputStream inputStream,boolean flag) {
			// Copies the stream into the cache file in 1 KB chunks and then decodes from the file
			// path. On any exception it deletes the partial file and returns null. It uses the
			// same MD5 file name as getBitmapFromLocal, so the two agree on the path.
			Bitmap bitMap = null;
			File cacheDir = null;
			File f = null;
			cacheDir = new File(Configs.tlcyTeanCachePath);
			if(!cacheDir.exists()){
				cacheDir.mkdir();
			}
			String urlConvert = MD5.md5Upper(url);
			f = new File(cacheDir, urlConvert);

			InputStream is = null;
			OutputStream os = null;
			try {
				cacheDir.mkdir();
				os = new FileOutputStream(f);
				byte[] buf = new byte[1024];
				int len = -1;
				while ((len = inputStream.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				bitMap = getRBitmap(f.getPath(),flag);
			} catch (Exception e) {
				e.printStackTrace();
				f.delete();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
			return bitMap;
		}

		

	/**
	 * RGB_565 stores 2 bytes per pixel. A sample size of 0 means the image fits inside the bounds
	 * in both dimensions, so the file is decoded at full size with default options. A failed
	 * decode gives null.
	 */
	private Bitmap getRBitmap(String path,boolean flag) {
			Bitmap bitMap = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();  
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inSampleSize = getSampleSize(path,flag);
				if(options.inSampleSize>0)
				{
				bitMap = BitmapFactory.decodeFile(path, options);
				}
				else
				{
				bitMap = BitmapFactory.decodeFile(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitMap;
		}
		
		
		/**
		 * The bounds-only decode reads the dimensions without allocating pixels. Integer ratios
		 * take the larger axis: 1200x1600 with flag false gives max(1200/500, 1600/800) = 2.
		 */
		private int getSampleSize(String path,boolean flag)
		{
			int rado1=PICW;
			int rado2=PICH;
			if(flag)
			{
				rado1=ICONW;
				rado2=ICONH;
			}
			BitmapFactory.Options bmfoptions =new BitmapFactory.Options();  
			bmfoptions.inSampleSize = 1;
			bmfoptions.inJustDecodeBounds = true;  
	        //只访问某张图片的信息，而不是去加载它们的bitmap  
	        BitmapFactory.decodeFile(path, bmfoptions);
	        
	        int widthRatio=bmfoptions.outWidth/rado1;
	        int heightRatio=bmfoptions.outHeight/rado2;
	        return widthRatio>heightRatio?widthRatio:heightRatio;
		}

	/**
	 * 从本地缓存中读取url对应的图片，不存在时返回null
	 * **/
	private Bitmap getBitmapFromLocal(String url,boolean flag) {
		Bitmap bitMap = null;
		File cacheDir = null;
		File f = null;
		cacheDir = new File(Configs.tlcyTeanCachePath);
		String urlConvert = MD5.md5Upper(url);
		f = new File(cacheDir, urlConvert);

		if (f.exists()) {
			bitMap = getRBitmap(f.getPath(),flag);
		}
		return bitMap;
	}
	
	/**
	 * skip keeps going until n bytes are skipped. When the wrapped stream skips 0, it reads a
	 * single byte to advance or to detect end of stream, so it returns fewer than n only at end of
	 * stream.
	 */
	class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int by = read();
					if (by < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	private void clearCache() {
		// one week in milliseconds
		long lastModyMilSecond = 1 * 60 * 60 * 24 * 7 * 1000;
		File cacheDir = new File(Configs.tlcyTeanCachePath);
		if (cacheDir.exists()) {
			File[] cacheFiles = cacheDir.listFiles();
			for (File curFile : cacheFiles) {
				try {
					// Age counts from the last write, and each download rewrites its file.
					if (System.currentTimeMillis() - curFile.lastModified() > lastModyMilSecond) {
						curFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
