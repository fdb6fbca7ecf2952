/*
 * Shows each StickerPack as a row with its tray image, name and sticker count, inflated from the
 * stickerpack layout. The row itself and its publish button report the position to two separate
 * callbacks of the listener given at construction. Tray images are read from
 * files/packs/<identifier>/<tray_image> on every bind, with no caching.
 */
package com.ixnemex.wassup.maker.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnemex.wassup.maker.Dataclasses.StickerPack;
import com.ixnemex.wassup.maker.R;
import com.ixnemex.wassup.maker.Viewholders.StickerPackHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackHolder>
{
    private Context context;
    private List<StickerPack> mlist;
    /**
     * Receives onClick for taps on the row and onPublish for taps on its publish button; it must
     * be non-null.
     */
    private onItemClickListener listener;

    public StickerPackAdapter(Context context,List<StickerPack> mlist,onItemClickListener listener)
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
    public StickerPackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.stickerpack,parent,false);
        return new StickerPackHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackHolder holder, final int position)
    {
        holder.pack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onClick(position);
            }
        });
        // A missing or unreadable tray file is printed and leaves the row without a tray. The row
        // still gets its name and count.
        try
        {
            String rootDir=context.getFilesDir()+"/packs";
            String dir=mlist.get(position).getIdentifier();
            String tray=mlist.get(position).getTray_image();

            // For identifier "abc" and tray "tray.png" this opens files/packs/abc/tray.png.
            File file=new File(rootDir,dir+"/"+tray);
            FileInputStream input=new FileInputStream(file);
            Drawable d=Drawable.createFromStream(input,null);
            input.close();
            holder.trayImage.setImageDrawable(d);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Clearing the image matters because holders are recycled: without it a reused row
            // would keep the previous pack's tray.
            holder.trayImage.setImageDrawable(null);
        }
        holder.name.setText(mlist.get(position).getName());
        // For a pack of 5 stickers the text reads "5 sticker(s)".
        holder.count.setText(mlist.get(position).getStickerCount()+" sticker(s)");

        // Every row except the last gets a bottom border as a divider; with 3 packs, rows 0 and 1
        // get it and row 2 does not. The else branch removes a border that a recycled holder may
        // still carry.
        if(position<getItemCount()-1)
        {
            holder.pack.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_bottom));
        }
        else
        {
            holder.pack.setBackgroundDrawable(null);
        }

        holder.publish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onPublish(position);
            }
        });
    }

    public interface onItemClickListener
    {
        void onClick(int position);
        void onPublish(int position);
    }
}
