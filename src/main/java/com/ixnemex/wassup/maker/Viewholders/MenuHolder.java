package com.ixnemex.wassup.maker.Viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnemex.wassup.maker.R;

/**
 * One menu_item row: the tappable row and its label.
 */
public class MenuHolder extends RecyclerView.ViewHolder
{
    public View item;
    public TextView tag;

    public MenuHolder(View v)
    {
        super(v);
        item=v.findViewById(R.id.item);
        tag=v.findViewById(R.id.tag);
    }
}
