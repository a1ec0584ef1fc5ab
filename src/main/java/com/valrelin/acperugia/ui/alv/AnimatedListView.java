package com.valrelin.acperugia.ui.alv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list used by the app's screens; its rows come in animated through AnimatedListViewAdapter.
 */
public class AnimatedListView extends ListView {

    public AnimatedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
