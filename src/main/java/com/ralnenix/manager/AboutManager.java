/*
 * Routes about-screen messages: back leaves the manager, home calls quitToMainDC, and a
 * back-out-end message drops the held screen.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.AboutDC;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

public class AboutManager extends BaseManager {

    public AboutDC aboutDC;

    public AboutManager(Context context) {
        super(context);
    }

    @Override
    public void initData() {
    }

    @Override
    public void handleMessage(Message msg) {
    	switch (msg.what) {
			case R.id.back:
				back();
				break;
			case R.id.home:
				quitToMainDC();
				break;
			case MSG_BACK_OUT_END:
				aboutDC = null;
				break;
			default:
				break;
    	}
    }

    @Override
    public BaseDC getMainDC() {
        // Builds a new screen on every call, replacing any screen held before.
        aboutDC = new AboutDC(context, Application.getLayoutId(R.layout.about),
                this);
        return aboutDC;
    }

    @Override
    public boolean back() {
        // Leaves the manager through Application before the base back handling runs.
        Application.leaveManager();
        return super.back();
    }
}
