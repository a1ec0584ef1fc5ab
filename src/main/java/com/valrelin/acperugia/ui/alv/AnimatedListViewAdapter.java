package com.valrelin.acperugia.ui.alv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.valrelin.acperugia.R;

import java.util.List;

/**
 * Inflates one row layout per item and hands the item and its row to the mapper. It reads the very
 * list it was given, so changes to that list show after notifyDataSetChanged.
 */
public class AnimatedListViewAdapter extends BaseAdapter {

    private Context context;
    private int layoutId;
    private List items;
    private AnimatedListViewObjectMapper mapper;

    /**
     * Rows up to this position have already come in animated.
     */
    private int lastPosition = -1;

    public AnimatedListViewAdapter(Context context, int layoutId, List items, AnimatedListViewObjectMapper mapper) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.mapper = mapper;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        mapper.bindObjectToView(items.get(position), row);

        if (position > lastPosition) {
            row.startAnimation(AnimationUtils.loadAnimation(context, R.anim.up_from_bottom));
            lastPosition = position;
        }
        return row;
    }
}
