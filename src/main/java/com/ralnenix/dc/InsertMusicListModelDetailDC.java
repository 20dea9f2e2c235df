/*
 * Wires only the back button to this object's click handling and hides the search bar and the
 * button bar, so the layout shows no search or confirm controls.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class InsertMusicListModelDetailDC extends Space_BaseDC {

    public InsertMusicListModelDetailDC(Context context, int xml, Space_BaseManager manager) {
        super(context, xml, manager);
        findViewById(R.id.leftButton).setOnClickListener(this);
        findViewById(R.id.searchBar).setVisibility(View.GONE);
        findViewById(R.id.ButtonBar).setVisibility(View.GONE);
    }

}
