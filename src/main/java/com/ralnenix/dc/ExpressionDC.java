/*
 * Shows the expressions held in the shared AdminData.expressionList as a grid of image-and-caption
 * cells, and reports a tapped cell's position to ExpressionManager.selectExpression. The adapter
 * reads the static list on every call rather than keeping a copy, so grid positions match list
 * indexes. The back and home buttons use this screen as click listener.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnenix.common.AdminData;
import com.ralnenix.manager.ExpressionManager;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class ExpressionDC extends Space_BaseDC{
	
	/**
	 * This initializer runs after the superclass constructor returns and before the constructor
	 * body, so it depends on the superclass having already made leftButton findable.
	 */
	private Button back = (Button) findViewById(R.id.leftButton);
	private Button homebtn;
	private GridView mainListView;
	private ExpressionManager myManager;
	
	public ExpressionDC(Context context, int id, Space_BaseManager _manager) {
		
		super(context, id,_manager);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);
		homebtn = (Button) findViewById(R.id.homebtn);
		homebtn.setTypeface(getTypeFace());
		homebtn.setText(context.getString(R.string.firstpageStr));
		homebtn.setOnClickListener(this);
		// The manager passed in must be an ExpressionManager, or this cast throws.
		this.myManager = (ExpressionManager)_manager;
		mainListView = (GridView) findViewById(R.id.list);
		mainListView.setAdapter(new ExpressionAdapter(context));
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				myManager.selectExpression(position);
				
			}
		});
		
	}
	
	
	private class ExpressionAdapter extends BaseAdapter {
		private Context mContext;

		public ExpressionAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return AdminData.expressionList != null ? AdminData.expressionList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return AdminData.expressionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// builds an image-and-caption cell for each expression
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			LinearLayout layout;

			buttonViewHolder holder;

			// A new cell is a vertical, centered layout with a fit-centered image above black
			// caption text.
			if (convertView == null) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER);
				
				ImageView image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				text.setTextColor(Color.argb(255, 0, 0, 0));

				layout.addView(image);
				layout.addView(text);
				v = layout;
				holder = new buttonViewHolder();
				holder.image = image;
				holder.text = text;
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (buttonViewHolder) v.getTag();
			}

			// Each list entry must map expression_image to a Bitmap and expression_tip to a
			// String; any other type fails the casts here.
			holder.image.setImageBitmap((Bitmap) AdminData.expressionList.get(position).get("expression_image"));
			holder.text.setText((String) AdminData.expressionList.get(position).get("expression_tip"));

			return v;
		}

		/**
		 * Caches a cell's two child views so recycled cells skip building them.
		 */
		private class buttonViewHolder {
			private ImageView image;
			private TextView text;
		}
	}
}
