/*
 * Feeds a shared list of DownModel download entries into list rows, reusing recycled rows through
 * a ViewHolder kept in each row's tag. Every bind writes the entry's name, state text, action
 * label, progress, type and check mark, and tags the state button and checkbox with the entry
 * itself. Both views use the owning DownloadDC as click listener, so its onClicked reads the entry
 * back from the tag. DownloadDC changes the entries' flags in place and calls notifyDataSetChanged
 * to redraw.
 */
package com.ralnenix.dc;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnenix.model.DownModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.List;

public class  DownLoadAdapter extends BaseAdapter{
	private List<DownModel> data = null;
	private LayoutInflater layoutInflater = null;
	private DownloadDC downloadDC = null;
	private int itemHeight;
	private Context context = null;
	public DownLoadAdapter(Context context,List<DownModel> data,DownloadDC downloadDC)
	{
		this.context = context;
		this.data = data;
		this.downloadDC = downloadDC;
		layoutInflater = LayoutInflater.from(context);
		// The cast requires the context to be an Activity. Row height is a fraction of the display
		// height in pixels: 800 gives 800/8 = 100, while 320 takes the other branch and gives
		// 320/6 = 53 after integer division.
		int h = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();	
		if(h > 320){
			itemHeight = h/8;
		}else{
			itemHeight = h/6;
		}
	}
	
	@Override
	public int getCount() {
		return data == null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public final class ViewHolder
	{
		public Button stateView;
	    public TextView name;
	    public TextView state;
	    public ImageView checkBox;
	    public ProgressBar progressBar;
	    public TextView type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = null;
		// Only a fresh row is inflated and looked up; its views are cached in the holder and its
		// height is fixed to itemHeight, so recycled rows skip both steps.
		if(convertView == null)
		{
			holder = new ViewHolder();
			v = layoutInflater.inflate(Application.getLayoutId(R.layout.downitem), null);
			holder.stateView = (Button) v.findViewById(R.id.dwiStateImage);
			holder.name = (TextView) v.findViewById(R.id.dwiTitle);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			holder.state = (TextView) v.findViewById(R.id.dwiStateText);
			holder.checkBox = (ImageView) v.findViewById(R.id.dwiCheckbox);
			holder.progressBar = (ProgressBar) v.findViewById(R.id.dwiBar);
			holder.type = (TextView) v.findViewById(R.id.dwiType);
			v.setTag(holder);
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight));
		}
		else
		{
			v = convertView;
			holder = (ViewHolder)v.getTag();
		}
		
		
		DownModel model = data.get(position);
		
		holder.name.setText(model.name);
		// States 0 and 4 show the download label and hide the bar. The other listed states show
		// the pause label, and the bar is visible only for 1, 3 and 6.
		switch (model.state) {
		case 0://停止
			holder.state.setText(R.string.dwStateStoped);
			holder.stateView.setText("下 载");
			holder.progressBar.setVisibility(View.INVISIBLE);
			break;
		case 1://下载中
			holder.state.setText(R.string.dwStateDowning);
			holder.stateView.setText("暂 停");
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		case 2://等待下载
			holder.state.setText(R.string.dwStateWaiting);
			holder.stateView.setText("暂 停");
			holder.progressBar.setVisibility(View.INVISIBLE);
			break;
		case 3://正在连接
			holder.state.setText(R.string.dwStateConneting);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.stateView.setText("暂 停");
			break;
		case 4://错误
			holder.state.setText(R.string.dwStateError);
			holder.stateView.setText("下 载");
			holder.progressBar.setVisibility(View.INVISIBLE);
			break;
		case 5://正在停止
			holder.state.setText(R.string.dwStateStoping);
			holder.stateView.setText("暂 停");
			holder.progressBar.setVisibility(View.INVISIBLE);
			break;
		case 6://正在覆盖
			holder.state.setText(R.string.dwStateCover);
			holder.stateView.setText("暂 停");
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Tags are rewritten on every bind, so a recycled row's clicks act on the entry it now
		// shows, not the one it showed before.
		holder.stateView.setTag(model);
		holder.checkBox.setTag(model);
		// The bar runs from 0 to duration and is filled to position; for example, duration 200 and
		// position 50 show a quarter.
		holder.progressBar.setMax(model.duration);
		holder.progressBar.setProgress(model.position);
		holder.progressBar.setClickable(false);
		holder.progressBar.setBackgroundResource(R.drawable.d_progressbarbg);
		holder.stateView.setOnClickListener(downloadDC);
		holder.checkBox.setOnClickListener(downloadDC);

		// Types 3 and 2 get their own labels; any other value shows typeMac.
		if(model.type == 3){
			holder.type.setText(R.string.typeMV);
		} else if(model.type == 2) {
			holder.type.setText(R.string.typeMp3);
		} else{
			holder.type.setText(R.string.typeMac);
		}
		if(model.checked){
			holder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checkedsel));
		}else {
			holder.checkBox.setBackgroundResource(Application.getLayoutId(R.drawable.d_checked));
		}
		v.setPressed(false);
		return v;
	}

}
