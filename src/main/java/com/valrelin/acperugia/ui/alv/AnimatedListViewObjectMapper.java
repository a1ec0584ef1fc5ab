package com.valrelin.acperugia.ui.alv;

import android.view.View;

/**
 * Binds one item of an AnimatedListViewAdapter to the row view inflated for it.
 */
public interface AnimatedListViewObjectMapper {

    void bindObjectToView(Object object, View view);
}
