package com.valrelin.acperugia.itemanimator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The item animator of the offers list: RecyclerView's default add, remove, move and change
 * animations.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
}
