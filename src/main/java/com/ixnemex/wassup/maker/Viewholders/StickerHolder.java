package com.ixnemex.wassup.maker.Viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnemex.wassup.maker.R;

/**
 * One sticker cell: the tappable card, the sticker image and its emoji text.
 */
public class StickerHolder extends RecyclerView.ViewHolder
{
    public View card;
    public ImageView sticker;
    public TextView emojis;

    public StickerHolder(View v)
    {
        super(v);
        card=v.findViewById(R.id.card);
        sticker=v.findViewById(R.id.sticker);
        emojis=v.findViewById(R.id.emojis);
    }
}
