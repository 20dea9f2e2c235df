/*
 * Sets up a profile edit screen: it labels and styles the back, finish and home buttons and sends
 * their clicks, and the clicks of ten date-setting views, to the inherited handler.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.Button;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class MyInfoEditDC extends Space_BaseDC {
	Button back = (Button) findViewById(R.id.returnButton);
	Button finished;
	Button homebtn;

	public MyInfoEditDC(Context context, int layoutId,
			Space_BaseManager manager) {
		super(context, layoutId, manager);

		back.setTypeface(getTypeFace());
		back.setText("返回");
		back.setOnClickListener(this);

		// The finish button uses the editButton id, the same id the detail screen uses for its
		// edit button, but with a different label.
		finished = (Button) findViewById(R.id.editButton);
		finished.setTypeface(getTypeFace());
		finished.setText("完成");
		finished.setOnClickListener(this);
		
		 homebtn = (Button) findViewById(R.id.homebtn);
		 homebtn.setTypeface(getTypeFace());
		 // As on the detail screen, the home label comes from a string resource rather than a
		 // literal.
		 homebtn.setText(context.getString(R.string.firstpageStr));
		 homebtn.setOnClickListener(this);

		// These ten views get only a listener: one stand-alone view plus school-year, work-begin
		// and work-end views for three entries each, all sharing the buttons' handler.
		findViewById(R.id.btntimeset).setOnClickListener(this);
		findViewById(R.id.schoolYear1timeset).setOnClickListener(this);
		findViewById(R.id.schoolYear2timeset).setOnClickListener(this);
		findViewById(R.id.schoolYear3timeset).setOnClickListener(this);
		findViewById(R.id.workBegin1timeset).setOnClickListener(this);
		findViewById(R.id.workBegin2timeset).setOnClickListener(this);
		findViewById(R.id.workBegin3timeset).setOnClickListener(this);
		findViewById(R.id.workEnd1timeset).setOnClickListener(this);
		findViewById(R.id.workEnd2timeset).setOnClickListener(this);
		findViewById(R.id.workEnd3timeset).setOnClickListener(this);
	}
}
