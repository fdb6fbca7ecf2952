package com.ixnemex.wassup.maker.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted to the view and lets the user draw an outline around a part of it with a
 * finger. When the finger lifts, the outline is closed and the listener gets the cut-out: the
 * image's pixels inside the outline, transparent outside, cropped to the outline and fitted into a
 * 512x512 sticker. An outline that encloses nothing of the image gives null.
 */
public class EditorView extends View
{
    private static final int STICKER_SIZE=512;
    private static final int TRAY_SIZE=96;

    private final Paint stroke=new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline=new Path();
    private Bitmap bitmap;
    private EditorListener listener;

    public EditorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(6);
        stroke.setColor(0xFFFF4081);
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap=bitmap;
        reset();
    }

    public void setListener(EditorListener listener)
    {
        this.listener=listener;
    }

    public void reset()
    {
        outline.reset();
        invalidate();
    }

    /**
     * Turns the image a quarter turn clockwise and clears the outline.
     */
    public void rotate()
    {
        if(bitmap!=null)
        {
            Matrix matrix=new Matrix();
            matrix.postRotate(90);
            bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        }
        reset();
    }

    /**
     * The 96x96 tray image of a pack, made from one of its stickers.
     */
    public Bitmap cropTray(Bitmap sticker)
    {
        return Bitmap.createScaledBitmap(sticker,TRAY_SIZE,TRAY_SIZE,true);
    }

    /**
     * Where the image stands in the view: whole, as large as fits, and centred.
     */
    private RectF frame()
    {
        float scale=Math.min((float) getWidth()/bitmap.getWidth(),(float) getHeight()/bitmap.getHeight());
        float width=bitmap.getWidth()*scale;
        float height=bitmap.getHeight()*scale;
        return new RectF((getWidth()-width)/2,(getHeight()-height)/2,(getWidth()+width)/2,(getHeight()+height)/2);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(bitmap!=null)
        {
            canvas.drawBitmap(bitmap,null,frame(),null);
            canvas.drawPath(outline,stroke);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(bitmap==null)
        {
            return false;
        }
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                outline.reset();
                outline.moveTo(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                outline.lineTo(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_UP:
                outline.lineTo(event.getX(),event.getY());
                outline.close();
                if(listener!=null)
                {
                    listener.onDrawFinishedListener(cutOut());
                }
                break;
        }
        invalidate();
        return true;
    }

    private Bitmap cutOut()
    {
        Matrix toImage=new Matrix();
        toImage.setRectToRect(frame(),new RectF(0,0,bitmap.getWidth(),bitmap.getHeight()),Matrix.ScaleToFit.FILL);
        Path path=new Path();
        outline.transform(toImage,path);
        RectF bounds=new RectF();
        path.computeBounds(bounds,true);
        if(!bounds.intersect(0,0,bitmap.getWidth(),bitmap.getHeight()) || bounds.width()<1 || bounds.height()<1)
        {
            return null;
        }
        Matrix toSticker=new Matrix();
        toSticker.setRectToRect(bounds,new RectF(0,0,STICKER_SIZE,STICKER_SIZE),Matrix.ScaleToFit.CENTER);
        path.transform(toSticker);

        Bitmap output=Bitmap.createBitmap(STICKER_SIZE,STICKER_SIZE,Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(output);
        Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        canvas.drawPath(path,paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap,toSticker,paint);
        return output;
    }

    public interface EditorListener
    {
        void onDrawFinishedListener(Bitmap output);
    }
}
