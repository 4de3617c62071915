package com.plugin;

import android.content.Context;
import android.view.View;

/**
 * A touchable item of the floating toolbar; its look is the background the toolbar sets.
 */
public class ZTFabTabItem extends View {

    public ZTFabTabItem(Context context, String tag) {
        super(context);
        setTag(tag);
        // Clickable, so that after ACTION_DOWN the view keeps receiving MOVE and UP.
        setClickable(true);
    }
}
