/*
 * Lets the user pick one album fee option from a list in a dialog, then sends a purchase request
 * and reports the outcome through a Handler. showSelectAudio stores the list, clears the checked
 * flags and shows the dialog, and the shared ListenerProcess handles the row checkbox, cancel and
 * OK. OK stores the checked option's type and index and calls getfeephoto, whose AsyncTask runs
 * getReturnStr in the background with that stored type. Depending on the server's result field, it
 * then posts message what 1 (index in arg1) or what 0 to the handler.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.NetConnection;
import com.ralnenix.model.feeListModel;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyDialog;

import java.util.ArrayList;

public class MyAlbumDC {
	private Context context;
	private FeeAdapter feeListAdapter;
	private ArrayList<feeListModel> feeListArray;
	private TlcyDialog select;
    private ProgressDialog progress ;
	private TlcyDialog tlcydialog;
	/**
	 * Receives the purchase results posted by getfeephoto; supplied by the caller in the
	 * constructor.
	 */
	private Handler handler;
	/**
	 * Set from the chosen option when OK is pressed and read by getReturnStr on the background
	 * thread; index is stored alongside it and sent back in arg1.
	 */
	private String type;
	private int index=0;
	
    /**
     * The progress dialog is created once and reused across requests; onPostExecute dismisses it.
     */
    public void showProgressDialog() {
    	if(progress == null)
    	{
			progress = new ProgressDialog(context);
			progress.setMessage(context.getResources().getString(R.string.serverLoading));
			progress.setIndeterminate(true);
			progress.setCancelable(true);			
    	}

		progress.show();
	}
	
	
	public MyAlbumDC(Context c, Handler h,String id) {

		context = c;
		handler = h;
	}
	
	public void showSelectAudio(ArrayList<feeListModel> feeList) {
		feeListArray = feeList;
		// A null or empty list shows a tip message instead of the dialog.
		if(feeListArray!=null&&feeListArray.size() >= 1) {
			 for(feeListModel item : feeListArray){       
				   item.setchecked(false);
					    }
			LayoutInflater downloadBtnFactory = LayoutInflater.from(context); 
			
			View dowloadEntryView = downloadBtnFactory.inflate(R.layout.buy_album_dialog, null);

			ListView songListView = (ListView)dowloadEntryView.findViewById(R.id.downloadMusicListView);
			
			if(feeListAdapter!=null)
				feeListAdapter = null;
			feeListAdapter = new FeeAdapter(context);
			
			songListView.setAdapter(feeListAdapter);
			songListView.setItemsCanFocus(true);
			if(select == null)
				select = new TlcyDialog(context);			
			select.setContentView(dowloadEntryView);
			// The OK and cancel buttons are looked up after setContentView so they come from the
			// freshly inflated view.
			Button oksure = (Button) select.findViewById(R.id.BtnOK);
			oksure.setOnClickListener(ListenerProcess);
			Button selcancel = (Button) select.findViewById(R.id.BtnCancel);
			selcancel.setOnClickListener(ListenerProcess);
			select.setContentView(dowloadEntryView);	
			TextView middletext = (TextView)select.findViewById(R.id.title);
			middletext.setText("天籁相册相关信息"); 
			select.show();			
		} else {
			showMessageWindow(context.getString(R.string.songDownloadTips));
		}
	}
	
	public void showMessageWindow(String tips) {
		tlcydialog = new TlcyDialog(context);
		tlcydialog.setMessageText(tips);
		tlcydialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener() {
			
			@Override
			public void onClick() {
				
			}
		});
		tlcydialog.show();
	}
	
    private View.OnClickListener ListenerProcess = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Listsize stays 0 without a list, so the OK loop finds nothing to send.
			int Listsize=0;
			if(feeListArray != null)
				 Listsize=feeListArray.size();
			if(v.getId() == R.id.checkSelect){
				// only one entry can be checked at a time
				try {
					// With three rows and row 0 checked, tapping the checkbox tagged 2 clears rows
					// 0 and 1 and flips row 2 to checked; tapping it again unchecks it and leaves
					// none checked.
					for (int i = 0; i < Listsize; i++) { 
						if(i != Integer.parseInt(v.getTag().toString())) {
							feeListArray.get(i).setchecked(false);
							}
						else{
							if(feeListArray.get(i).getchecked()){
								feeListArray.get(i).setchecked(false);
							} else {
								feeListArray.get(i).setchecked(true); 
							}
						}
					  }
					feeListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}else if(v.getId() == R.id.BtnCancel){
				select.dismiss();
			}else if(v.getId() == R.id.BtnOK){
				// The dialog closes before the request starts; if no row is checked, no request is
				// sent.
				dismissDialog();
				for (int i = 0; i < Listsize; i++) { 
					if(feeListArray.get(i).getchecked()){
						// Kept in fields rather than passed along, because getReturnStr reads them
						// later on the background thread.
						type = feeListArray.get(i).gettype();
						index = i;
						getfeephoto();
						break;
					}
				  }
			}
		}
	};
	
	
	public void dismissDialog() {
		if(select!=null&&select.isShowing()) {
			select.dismiss();
		}
	}
	
	private class buttonViewHolder {
		private TextView albumtypename;
		private TextView tianlaidian;
		private TextView albumsize;
		private ImageView check;  
	}
	
	/**
	 * Reads the enclosing feeListArray directly, so selection changes made by ListenerProcess
	 * appear after notifyDataSetChanged.
	 */
	public class FeeAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public FeeAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return feeListArray != null ? feeListArray.size() : 0;
		}

		public Object getItem(int position) {
			return feeListArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			buttonViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag, so the lookups and the checkbox
			// listener are set up only once per row view.
			if (convertView == null) {
				convertView =  mInflater.inflate(R.layout.myalbumfee, null);
				holder = new buttonViewHolder();

				holder.albumtypename = (TextView) convertView.findViewById(R.id.albumtypename);
				holder.tianlaidian = (TextView) convertView.findViewById(R.id.tianlaidian);
				holder.albumsize = (TextView) convertView.findViewById(R.id.albumsize);
				holder.check = (ImageView) convertView.findViewById(R.id.checkSelect);
				
				holder.check.setOnClickListener(ListenerProcess);
				convertView.setTag(holder);
			} else {
				holder = (buttonViewHolder) convertView.getTag();
			}

			feeListModel m = feeListArray.get(position); 
			holder.albumtypename.setText("相册类型"+m.gettype());
			holder.tianlaidian.setText(m.getsize());
			holder.albumsize.setText(m.gettianlaidian());
			if(m.getchecked()){
				holder.check.setImageResource(R.drawable.d_checkedsel);
			}else{
				holder.check.setImageResource(R.drawable.d_checked);
			}
			// Set on every bind so a recycled checkbox reports the row it currently shows.
			holder.check.setTag(position);

			return convertView;
		}

}
	
	public void getfeephoto() { 

		AsyncTask<String,String,String> GetfeeList =  new AsyncTask<String,String,String>(){
			
			@Override
			protected void onPreExecute() {
				showProgressDialog();
			}

			@Override
			protected String doInBackground(String... params) {
				String ret = null;
				try {
					// Without a network connection, or when the request throws, the result becomes
					// the string error, which onPostExecute reports as a network problem.
					if (NetConnection.netCheck()) {
						ret = getReturnStr();						
					} else {
						ret = "error";
					}
				} catch (Exception e) {
					e.printStackTrace();
					ret = "error";
				}

				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				Message resutlMsg=new Message();


				// The spinner is dismissed before the result is examined, so it closes on every
				// outcome.
				if (progress!=null && progress.isShowing()) {
					progress.dismiss();
				}	
				
				Json j = new Json( result); 
			    String j_result = j.getString("result");
				if (result == null) {
					Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
				}
				else if (result.equals("error")) {
					Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
				}
				else if (j_result.equals("1")){ 
                    resutlMsg.what=1;
                    resutlMsg.arg1=index;
                    resutlMsg.obj=result;
                    handler.sendMessage(resutlMsg);
				}
				else  if (j_result.equals("0")){
					resutlMsg.what=0;
                    resutlMsg.obj=result;
					handler.sendMessage(resutlMsg);
				}
			}
		};
		GetfeeList.execute();
	}

	/**
	 * Builds the request by appending the JSON text of function 1 and the stored type to a
	 * purchase path on one of the configured hosts. Returns the server's reply, or null if the
	 * call throws.
	 */
	private String getReturnStr(){
		String rsString = null;
		String url = null;
		url = Configs.HostNameTest[7] + "/tlcy/pay/purchase.action";
		try {
			 Json json = new Json(0); 
				json.put("function", 1);
				json.put("type",type);
			
			LogInfo.LogOut(url + json.toNormalString());
			rsString = HttpUtils.getServerString(url + json.toString(), "", false, 1);

			LogInfo.LogOut("-------------rsString = " + rsString);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return rsString;

	}
}
