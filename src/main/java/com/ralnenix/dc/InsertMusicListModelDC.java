/*
 * Binds the back, done and search buttons of its layout to this object's click handling and leaves
 * everything else to the base class and its manager.
 */
package com.ralnenix.dc;

import android.content.Context;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class InsertMusicListModelDC extends Space_BaseDC {

    public InsertMusicListModelDC(Context context, int xml, Space_BaseManager manager) {
        super(context, xml, manager);
        findViewById(R.id.leftButton).setOnClickListener(this);
        findViewById(R.id.OkButton).setOnClickListener(this);
        findViewById(R.id.searchButton).setOnClickListener(this);
    }

}
