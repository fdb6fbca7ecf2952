/*
 * Binds Sticker entries to grid cards inflated from the sticker layout, loading each image from
 * app storage at a reduced size on every bind. The adapter keeps the caller's list itself rather
 * than a copy, so changes to it appear here after a notify call.
 */
package com.ixnemex.wassup.maker.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnemex.wassup.maker.Dataclasses.Sticker;
import com.ixnemex.wassup.maker.Helpers.BitmapHelper;
import com.ixnemex.wassup.maker.R;
import com.ixnemex.wassup.maker.Viewholders.StickerHolder;

import java.io.File;
import java.util.List;

/**
 * Shows each sticker's image from files/packs/<pack_identifier>/<sticker> with its emoji text.
 * setOnItemClickListener must be called before any tap, because clicks go straight to the listener
 * field.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerHolder>
{
    private Context context;
    private List<Sticker> mlist;
    private onItemClickListener listener;

    public StickerAdapter(Context context,List<Sticker> mlist)
    {
        this.context=context;
        this.mlist=mlist;
    }

    public void setOnItemClickListener(onItemClickListener listener)
    {
        this.listener=listener;
    }

    @Override
    public int getItemCount()
    {
        return mlist.size();
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker,parent,false);
        return new StickerHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerHolder holder, int position)
    {
        holder.card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onItemClick(position);
            }
        });
        // For pack identifier "p1" and sticker file "s3.webp" the file opened is
        // files/packs/p1/s3.webp.
        String rootDir=context.getFilesDir()+"/packs";
        String dir=mlist.get(position).getPack_identifier();
        String fname=mlist.get(position).getSticker();

        File file=new File(rootDir,dir+"/"+fname);

        // Two passes: the first only reads the image's width and height into options, and the
        // second decodes with a sample size chosen so that, for a larger image, both sides stay at
        // least 200 pixels.
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(file.getPath(),options);
        options.inSampleSize= BitmapHelper.calculateInSampleSize(options,200,200);
        options.inJustDecodeBounds=false;
        // If the file is missing or unreadable, the bounds stay -1 so the sample size is 1,
        // decodeFile returns null, and the card shows no image.
        holder.sticker.setImageBitmap(BitmapFactory.decodeFile(file.getPath(),options));

        holder.emojis.setText(mlist.get(position).getEmojis());
    }

    public interface onItemClickListener
    {
        void onItemClick(int position);
    }
}
