/*
 * Binds a list of UserConcernList entries to rows of avatar, nickname and one button, whose role
 * depends on the ConcernType given at construction. For ATTENTIONLIST the button cancels a follow
 * after a confirmation dialog. For any other type it shows whether the entry is followed and, when
 * it is not, sends a follow request. Both requests go out through CommandEngine with the supplied
 * handler, and the button is hidden unless the logged-in user id matches the entry's uid
 * (ATTENTIONLIST) or auid (otherwise).
 */
package com.ralnenix.engine;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.UserConcernList;
import com.ralnenix.engine.cache.UserConcernCache;
import com.ralnenix.engine.command.CommandEngine;
import com.ralnenix.engine.command.ParamAddAttention;
import com.ralnenix.engine.command.ParamCancelAttention;
import com.ralnenix.manager.MyFansListManager;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;

import java.util.List;

public class UserConcernAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserConcernList> dataList;
	private Context context;
	private UserConcernList.ConcernType type;
	private Handler handler;

	public UserConcernAdapter(Context context, List<UserConcernList> dataList,
			UserConcernList.ConcernType type, Handler handler) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.dataList = dataList;
		this.type = type;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Later rows shift down one position, and the list is redrawn so the positions bound to them
	 * match.
	 */
	public void deleteAt(int position) {
		dataList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only when a row is inflated; recycled rows reuse the holder stored
		// in the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					SpaceActivity.getLayoutId(R.layout.common_text_extend_list),
					null);

			UserConcernCache cache = new UserConcernCache();

			ImageView header = (ImageView) convertView
					.findViewById(R.id.exHeader);
			TextView nickname = (TextView) convertView
					.findViewById(R.id.exName);
			Button concernButton = (Button) convertView
					.findViewById(R.id.concernButton);
			cache.setHeader(header);
			cache.setNickname(nickname);
			cache.setConcertButton(concernButton);
			cache.setPositionOfListView(position);

			holder.imageView = header;
			holder.textView = nickname;
			holder.button = concernButton;
			holder.cache = cache;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserConcernList userConcernList = (UserConcernList) getItem(position);
		String url = userConcernList.getHeader();
		ImageLoader il = new ImageLoader();
		holder.imageView.setImageBitmap(il.loadImg(url, holder.imageView));
		holder.textView.setText(userConcernList.getNickname());

		final String uid = userConcernList.getUid();
		final String auid = userConcernList.getAuid();
		final int item = position;
		// Visibility is set on every bind, as are the colours, background and text in the
		// non-attention branch, because a recycled row keeps whatever the previous item set.
		holder.button.setVisibility(View.VISIBLE);
		if (type == UserConcernList.ConcernType.ATTENTIONLIST) {
			holder.button.setText(context.getText(R.string.cancelConcernBtnText));
			if(!AdminData.loginUserID.equals(uid)){
				holder.button.setVisibility(View.GONE);
			}
		} else {
			// isatt "1" marks an entry already followed: it gets the followed background and text,
			// red on skin 0 and white otherwise. Unfollowed entries get black or white text.
			if ("1".equals(userConcernList.getisatt())) {
				if(SpaceActivity.skin == 0){
					holder.button.setTextColor(Color.RED);
				}else{
					holder.button.setTextColor(Color.WHITE);
				}
				holder.button
						.setBackgroundResource(
								SpaceActivity.getLayoutId(R.drawable.paycloseattention_btn));
				holder.button.setText(context
						.getText(R.string.PayCloseAttentionText));
			} else {
				if(SpaceActivity.skin == 0){
					holder.button.setTextColor(Color.BLACK);
				}else{
					holder.button.setTextColor(Color.WHITE);
				}
				holder.button
						.setBackgroundResource(SpaceActivity.getLayoutId(R.drawable.attention_btn_style));
				holder.button.setText(context.getString(R.string.addConcernBtnText));
			}
			// Here auid, not uid, must match the logged-in user for the button to show.
			if(!AdminData.loginUserID.equals(auid)){
				holder.button.setVisibility(View.GONE);
			}
		}


		holder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == UserConcernList.ConcernType.ATTENTIONLIST) {
					TlcyDialog tlcydialog = new TlcyDialog(context);
					tlcydialog.setTitleText(context
							.getString(R.string.hint));
					tlcydialog.setMessageText(context
							.getString(R.string.cancel_concern_confirm));
					tlcydialog.setPositiveMethod(
							context.getString(R.string.OK_Txt),
							context.getString(R.string.CANCEL_Txt),
							new TlcyDialog.TlcyDialogListener() {
								@Override
								public void onClick() {
									// 取消关注
									Message msg = new Message();
									// The handler gets message 61462 with the row position in arg1
									// before command 108 is sent with uid as the user and auid as
									// the id to cancel.
									msg.what = 61462;
									msg.arg1 = item;
									handler.sendMessage(msg);
									ParamCancelAttention param = new ParamCancelAttention();
									param.setUid(uid);
									param.setCancelid(auid);
									CommandEngine cmd = new CommandEngine(
											108,
											param, null, handler);
									cmd.send();

								}
							}, null);
					tlcydialog.show();
				} else {
					// Clicks on an entry already followed do nothing. Otherwise the row position
					// is stored in MyFansListManager.index and command 107 is sent, with the
					// logged-in user following this entry's uid.
					if (!"1".equals(userConcernList.getisatt())) {
						ParamAddAttention param = new ParamAddAttention();
						// 记录关注的下标
						MyFansListManager.index = item;
						param.setUid(AdminData.loginUserID);
						param.setTargetid(uid);
						CommandEngine cmd = new CommandEngine(
								107, param, null,
								handler);
						cmd.send();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Keeps the row's views and its UserConcernCache on the row's tag.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView textView;
		Button button;
		UserConcernCache cache;
	}
}
