/*
 * Lists recommended users of a chosen type, with a follow button on each row. Picking a spinner
 * entry clears the current list and tells the RecommendByTianlaiManager which type to show; the
 * list arrives later through setAdapter, which stores the given reference and redraws. Tapping a
 * row opens that user's space, and tapping its follow button sends a follow request through
 * CommandEngine. The adapter reads userList directly, so that list and the adapter stay tied
 * together.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.TianlaiUserInfo;
import com.ralnenix.engine.ImageLoader;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddAttention;
import com.ralnenix.manager.RecommendByTianlaiManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.util.ArrayList;

public class RecommendByTianlaiDC extends Space_MainDC implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{

	public Spinner recommendSpn;
	public ListView resultListView;
	private serchResultAdapter resultAdapter;
	private ArrayList<TianlaiUserInfo> userList;
	
	/**
	 * Holds the last row position drawn by getView, or the row whose follow button was last
	 * pressed.
	 */
	public int index1 = 0;
	
	public RecommendByTianlaiDC(Context context, int rootLayoutId,
			Space_BaseManager manager) {
		super(context, rootLayoutId, manager);
		recommendSpn = (Spinner) findViewById(R.id.recommendTypSelectSpn);
		resultListView = (ListView)findViewById(R.id.resultList);
		resultAdapter = new serchResultAdapter();
		resultListView.setAdapter(resultAdapter);
		
		recommendSpn.setOnItemSelectedListener(this);
		resultListView.setOnItemClickListener(this);
	}

	/**
	 * Keeps the caller's list rather than a copy, so onItemSelected later clears that same list in
	 * place.
	 */
	public void setAdapter( ArrayList<TianlaiUserInfo> list ) {
		userList = list;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		if ( resultAdapter != null ) {
			resultAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 推荐列表适配器
	 */
	private class serchResultAdapter extends BaseAdapter {

		public serchResultAdapter(){
		}

		@Override
		public int getCount() {
			return userList != null ? userList.size() : 0;
		}

		@Override
		public Object getItem( int position ) {
			return userList.get( position );
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}
		
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			listViewHolder listHolder = null;
			// Because getView runs for every visible row, index1 ends up as whichever position was
			// drawn most recently.
			index1 = position;
			final int index = position;
			final TianlaiUserInfo m = (TianlaiUserInfo) userList.get( position );
			if(convertView==null){
				convertView = inflate( context, SpaceActivity.getLayoutId(R.layout.tianlai_userinfo_item), null );
				listHolder = new listViewHolder();
				listHolder.userIcon = (ImageView)convertView.findViewById( R.id.image );
				listHolder.userTv = (TextView)convertView.findViewById( R.id.userName );
				
				listHolder.genderTv = (TextView)convertView.findViewById( R.id.userInfo_gender );
				listHolder.ageTv = (TextView)convertView.findViewById( R.id.userInfo_age );
				listHolder.maritalStatusTv = (TextView)convertView.findViewById( R.id.userInfo_maritalStatus );
				listHolder.locationTv = (TextView)convertView.findViewById( R.id.userInfo_location );
				listHolder.addBtn = (Button)convertView.findViewById( R.id.addBtn );
				
				convertView.setTag(listHolder);
			}else{	
				listHolder = (listViewHolder)convertView.getTag();
			}
						
			listHolder.userinfo = m;
			ImageLoader imageLoader = new ImageLoader();
			// A row with no uid, or with the logged-in user's uid, shows the logged-in user's own
			// head image.
			if(m.getUid()==null||m.getUid().equals(AdminData.loginUserID)){
				listHolder.userIcon.setImageBitmap(imageLoader.loadImg(AdminData.loginUserHeadImg, listHolder.userIcon));
			}else{
				listHolder.userIcon.setImageBitmap(imageLoader.loadImg(m.getHeadimg(), listHolder.userIcon));
			}
			
			listHolder.userTv.setText( m.getNickname() );
			
			listHolder.genderTv.setText(m.getSex());
			listHolder.ageTv.setText(m.getAge());
			listHolder.maritalStatusTv.setText(m.getMaritalstatus( ));
			listHolder.locationTv.setText(m.getCity( )); 
			
			
			// An attention value of "1" marks a user who is already followed; that row gets the
			// followed style and text, the rest get the follow style, with text colour also
			// depending on skin.
			if("1".equals(m.getAttention())){
		    	 if(SpaceActivity.skin==0){
		       		 listHolder.addBtn.setTextColor(0xFFFF0000);
		       	 }else{
		       		listHolder.addBtn.setTextColor(0xFFFFFFFF);
		       	 }
		    
		    	listHolder.addBtn.setBackgroundResource( SpaceActivity.getLayoutId( R.drawable.paycloseattention_btn ) );
				listHolder.addBtn.setText(context.getText(R.string.PayCloseAttentionText));
		        } else {
		        	if(SpaceActivity.skin==0){
		       		 listHolder.addBtn.setTextColor(0xFF000000);
		       	 }else{
		       		listHolder.addBtn.setTextColor(0xFFFFFFFF);
		       	 }
		        	
		        	listHolder.addBtn.setBackgroundResource( SpaceActivity.getLayoutId( R.drawable.attention_btn_style ) );
		        	listHolder.addBtn.setText(context.getString( R.string.addConcernBtnText ));
			}
			
			
			// The holder is stored as the button tag so the click handler reads the row's current
			// user even after the view has been recycled.
			listHolder.addBtn.setTag( listHolder );
			listHolder.addBtn.setOnClickListener( new View.OnClickListener() 
			{
				
				public void onClick(View v) {
					if( v.getId() == R.id.addBtn )
					{
						info = (listViewHolder)v.getTag() ;
						if( info != null )
						{
							String uid = info.userinfo.getUid();
							// A null uid or the user's own uid leads to the "no need to follow
							// yourself" dialog; no request is sent for either.
							if( uid != null && !uid.equals(AdminData.loginUserID) )
							{
								// Users who are already followed are ignored; otherwise the
								// request is sent with the logged-in user as follower and the
								// row's user as target, and the manager handles the reply.
								if(!"1".equals(info.userinfo.getAttention())){
									index1 = index;
									ParamAddAttention param = new ParamAddAttention();
									param.setUid(AdminData.loginUserID);// 登录用户ID
									param.setTargetid(uid);// 被添加人
									CommandEngine httpCmd = new CommandEngine(
											107, param,
											null, manager);
									httpCmd.send();
								}	
							}
							else
							{
								TlcyDialog dialog = new TlcyDialog(
										context);
								dialog.setMessageText("您不需要关注自己");// 设置内容
								dialog.setOnlyOkPositiveMethod(context
										.getString(R.string.userTipOk));// 设置"确认"按钮
								// 的内容
								dialog.show();
							}
						}
					}
				}
			} );
			
			return convertView;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The old results are cleared at once, so the list stays empty until the manager delivers
		// data for the new type.
		if ( userList != null ) {
			userList.clear();
			notifyDataSetChanged();
		}
		// Positions 0 to 3 map to the city, share, reprinted and comments types; any other
		// position only clears the list.
		switch ( arg2 ){
		case 0:
			((RecommendByTianlaiManager)manager).setCurRecommentTypeOnShow("city");
			break;
		case 1:
			((RecommendByTianlaiManager)manager).setCurRecommentTypeOnShow("share");
			break;
		case 2:
			((RecommendByTianlaiManager)manager).setCurRecommentTypeOnShow("reprinted");
			break;
		case 3:
			((RecommendByTianlaiManager)manager).setCurRecommentTypeOnShow("comments");
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row tag is the listViewHolder set in getView; a null uid is treated as the logged-in user.
		String uid = ((listViewHolder)view.getTag()).userinfo.getUid();
		// Tapping your own row, or a row with no uid, shows a dialog; any other row opens that
		// user's space through the manager.
		if(uid == null || uid.equals( AdminData.loginUserID )){
			TlcyDialog dialog = new TlcyDialog(context);
			dialog.setMessageText("已是您自己的空间!");
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
			dialog.show();
		}else{
			((RecommendByTianlaiManager)manager).intoOtherUserSpace(uid);
		}
	}
	
	public class listViewHolder {
		private ImageView userIcon;// 用户头像
		private TextView userTv;// 用户名
		private Button addBtn;// 添加按钮
	
		private TextView genderTv;//性别
		private TextView ageTv;//年龄
		private TextView maritalStatusTv;//婚恋状态
		private TextView locationTv;//所在地

		public TianlaiUserInfo userinfo;// 用户对象
	}
	
	/**
	 * Holder of the row whose follow button was pressed most recently.
	 */
	public listViewHolder info;
}
