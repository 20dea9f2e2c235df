/*
 * Runs the expression picker and reports to the Handler passed at construction. The left button
 * sends 61474, and choosing an item sends 61459 with that expression in a Bundle. mainDC is
 * created only in initDC, and initData loads the expressions through ExpressionEngine.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralnenix.common.AdminData;
import com.ralnenix.dc.ExpressionDC;
import com.ralnenix.engine.ExpressionEngine;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

public class ExpressionManager extends Space_BaseManager {
	ExpressionDC mainDC;
	Handler exprInterface;

	public ExpressionManager(Context context,Handler mInterface) {
		super(context);
		this.exprInterface = mInterface;
	}

	public ExpressionManager(Context context) {
		// This constructor leaves the handler null, so closing and choosing send no messages.
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void initDC() {
		mainDC = new ExpressionDC(context, SpaceActivity
				.getLayoutId(R.layout.expression), this);
	}

	@Override
	public void initData() {
		ExpressionEngine.initExpression(context);
	}

	@Override
	public void showDC() {
		enterDC(mainDC);
	}

	@Override
	public void onClicked(int resId) {
		switch (resId) {
			case R.id.leftButton:
				back();
				// tell the caller the expression panel was closed
				Message bmsg = new Message();
				bmsg.what = 61474;
				if (exprInterface != null)
					exprInterface.sendMessage(bmsg);
				break;
			case R.id.homebtn:
				SpaceActivity.application.quit();
				break;
		}
	}

	public void selectExpression(int index) {
		// back() is called before the message is posted, and the index is looked up in
		// AdminData.expressionList.
		back();
		// hand the selected expression back to the caller
		Message bmsg = new Message();
		bmsg.what = 61459;
		Bundle data = new Bundle();
		data.putSerializable("common", AdminData.expressionList.get(index));
		bmsg.setData(data);
		if (exprInterface != null)
			exprInterface.sendMessage(bmsg);
	}
}
