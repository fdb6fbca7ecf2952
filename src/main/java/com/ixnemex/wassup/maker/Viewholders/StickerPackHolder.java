package com.ixnemex.wassup.maker.Viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnemex.wassup.maker.R;

/**
 * One stickerpack row: the whole row, its tray image, name, sticker count and publish button.
 */
public class StickerPackHolder extends RecyclerView.ViewHolder
{
    public View pack;
    public ImageView trayImage;
    public TextView name,count;
    public Button publish;

    public StickerPackHolder(View v)
    {
        super(v);
        pack=v.findViewById(R.id.pack);
        trayImage=v.findViewById(R.id.trayImage);
        name=v.findViewById(R.id.name);
        count=v.findViewById(R.id.count);
        publish=v.findViewById(R.id.publish);
    }
}
