/*
 * Shows a user's footprint list and reloads it each time a filter item is chosen in an
 * AdapterView; this manager is the selection listener. Each selection starts a GetFootPrintList
 * task, which fetches on a background thread into the shared list field and refreshes the screen
 * afterwards. A shared progress dialog in AdminData stays up during the fetch, and cancelling it
 * cancels the task. initData only resolves the user, and initDC reads it, so initData has to run
 * first. The static defaultSelected lets a caller force which item the next selection event
 * settles on.
 */
package com.ralnenix.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.common.NetConnection;
import com.ralnenix.data.Footprint;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.dc.MyFootPrintListDC;
import com.ralnenix.engine.FootprintEngine;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class MyFootPrintListManager extends CommonManager implements AdapterView.OnItemSelectedListener{
	public MyFootPrintListDC myFootPrintListDC;
	private MyBasicInfo userInfo;
	public MyFootPrintListManager(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {
		// Results of type 61460 are ignored here; footprint data arrives only through
		// GetFootPrintList.
		if(msg.what == 61460){
		

		}else if(msg.what ==301){
			showAlertDialog(context.getResources().getString(R.string.networkerror));
		}else if(msg.what ==61461){
			showAlertDialog(context.getResources().getString(R.string.unknowError));
		}
	}
	@Override
	public void initDC() {
		myFootPrintListDC = new MyFootPrintListDC(context, SpaceActivity.getLayoutId(R.layout.common_list_layout), this);
		myFootPrintListDC.findViewById(R.id.editButton).setVisibility(View.GONE);
			// userInfo must already be set by initData, or this comparison fails.
			if(AdminData.loginUserID.equals(userInfo.getId())){
				((TextView)myFootPrintListDC.findViewById(R.id.titleText)).setText(context.getString(R.string.myFootprintBtnText));
			}else{
				myFootPrintListDC.findViewById(R.id.editButton).setVisibility(View.GONE);
				((TextView)myFootPrintListDC.findViewById(R.id.titleText)).setText(context.getString(R.string.footPrintBtnText));
			}
			LogInfo.LogOut("MyFootPrintListManager initDC-------------------------------------");
	}

	@Override
	public void initData() {
		// No fetch happens here; the first load comes from the first item-selection event.
		if(userInfo==null){
			userInfo = getUserInfo();
		}
	}

	@Override
	public void onClicked(int id) {
		if(id==R.id.returnButton){
			back();
		}else if(id==R.id.homebtn){
			SpaceActivity.application.quit();
		}

	}

	@Override
	public void showDC() {
		enterDC(myFootPrintListDC);
		LogInfo.LogOut("MyFootPrintListManager showDC-------------------------------------");
	}
	public MyFootPrintListDC getMyFootPrintListDC() {
		return myFootPrintListDC;
	}
	public void setMyFootPrintListDC(MyFootPrintListDC myFootPrintListDC) {
		this.myFootPrintListDC = myFootPrintListDC;
	}
	FootprintEngine footprintEngine=new FootprintEngine(1);
	ArrayList<Footprint> list;
	/**
	 * -1 means no forced selection. A set value is used once and then reset by onItemSelected.
	 */
	public static int defaultSelected=-1;
	public void setDefaultSelected(int position){
		defaultSelected=position;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if(getUserInfo()!=null&&getUserInfo().getId()!=null){
			// If the event is for a different item, selection is moved to defaultSelected and
			// nothing is loaded. The follow-up event then matches, clears the flag and loads.
			// Example: defaultSelected 2, event for 0, so setSelection(2) is called and returns,
			// and the next event loads with type "2".
			if(defaultSelected!=-1){
				if(defaultSelected!=position){
					parent.setSelection(defaultSelected);
					defaultSelected=-1;
					return;
				}else{
					defaultSelected=-1;
				}
			}
			// Item positions map to footprint types: 0 gives "1", 1 gives "3", and any other
			// position gives "2". Each is passed as params[1] and parsed to an int.
			if(position==0){
				new GetFootPrintList().execute(new String[]{getUserInfo().getId(),"1"});
			}
			else if(position==1){
				new GetFootPrintList().execute(new String[]{getUserInfo().getId(),"3"});
			}
			else{
				new GetFootPrintList().execute(new String[]{getUserInfo().getId(),"2"});
			}
		}

	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * Runs one footprint fetch. The result string sent to onPostExecute tells the outcome:
	 * "success", "error" for an empty result, or "networknotfound".
	 */
	class GetFootPrintList extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			if(NetConnection.netCheck()){
				// Runs on the background thread and replaces the outer list field, which
				// onPostExecute then reads on the UI thread.
				list=footprintEngine.getDatat(getUserInfo(), Integer.parseInt(params[1]));
				if(list.size()<=0){
					return "error";
				}
				return "success";
			}
			else{
				return "networknotfound";
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only one loading dialog exists at a time: any earlier one, possibly from another
			// screen, is dismissed before the new one is shown.
			if (AdminData.loadingDialog != null) {
				AdminData.loadingDialog.dismiss();
				AdminData.loadingDialog =null;
			}
			AdminData.loadingDialog = new ProgressDialog(context);
			AdminData.loadingDialog.setMessage(context.getResources().getString(R.string.serverLoading));
			AdminData.loadingDialog.setIndeterminate(true);
			AdminData.loadingDialog.setCancelable(true);
			AdminData.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

					// Cancelling makes AsyncTask skip onPostExecute, so the dialog, already closed
					// by the cancel, is not dismissed twice and the screen stays empty.
					GetFootPrintList.this.cancel(true);
				}
			});
			AdminData.loadingDialog.show();
			// The old entries are cleared at once, so results from the previous filter are not
			// shown while the new ones load.
			myFootPrintListDC.refreshDC(null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AdminData.loadingDialog.dismiss();
			if(result.equals("success")){
				myFootPrintListDC.refreshDC(list);
			}else if(result.equals("networknotfound")){
				showAlertDialog(context.getResources().getString(R.string.networkerror));
			}else if(result.equals("error")){
				showAlertDialog(context.getResources().getString(R.string.noDataFound));
			}else{
				showAlertDialog(context.getResources().getString(R.string.unknowError));
			}
		}

	}
}
