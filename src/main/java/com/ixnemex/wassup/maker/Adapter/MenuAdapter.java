/*
 * Binds a list of MenuItem labels to RecyclerView rows inflated from menu_item, one row per list
 * entry. Tapping a row's item view calls the listener given to the constructor with that row's
 * position, so the caller maps the position back to its own list.
 */
package com.ixnemex.wassup.maker.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnemex.wassup.maker.Dataclasses.MenuItem;
import com.ixnemex.wassup.maker.R;
import com.ixnemex.wassup.maker.Viewholders.MenuHolder;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuHolder>
{
    private Context context;
    private List<MenuItem> mlist;

    /**
     * Must be non-null from construction on, since every tap calls it directly.
     */
    private onItemClickListener listener;

    public MenuAdapter(Context context,List<MenuItem> mlist,onItemClickListener listener)
    {
        this.context=context;
        this.mlist=mlist;
        this.listener=listener;
    }

    @Override
    public int getItemCount()
    {
        return mlist.size();
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item,parent,false);
        return new MenuHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, int position)
    {
        // The position is captured at bind time, so a tap reports the index this row had when it
        // was last bound.
        holder.item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        holder.tag.setText(mlist.get(position).tag);
    }

    public interface onItemClickListener
    {
        void onItemClick(int position);
    }
}
