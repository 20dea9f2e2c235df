package com.ralnenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** The A-Z index strip: while a finger drags over it, the row under the finger is reported. */
public class ScroListView extends ListView {

	public interface OnScroListener {
		void onScro(int index);
	}

	private OnScroListener listener;

	public ScroListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScroListener(OnScroListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && listener != null) {
			int index = pointToPosition((int) event.getX(), (int) event.getY());
			if (index != INVALID_POSITION)
				listener.onScro(index);
		}
		return super.onTouchEvent(event);
	}
}
