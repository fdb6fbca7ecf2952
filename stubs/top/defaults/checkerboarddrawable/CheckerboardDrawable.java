/*
 * Fills its bounds white, then draws 20-pixel grey squares in every other cell, shifting alternate
 * rows by one square to form a checkerboard.
 */
package top.defaults.checkerboarddrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Small replacement of the checkerboard drawable library: grey and white squares, the usual
 * background behind transparent pixels.
 */
public class CheckerboardDrawable extends Drawable
{
    private static final int SIZE=20;
    private final Paint paint=new Paint();

    public static CheckerboardDrawable create()
    {
        return new CheckerboardDrawable();
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds=getBounds();
        canvas.drawColor(0xFFFFFFFF);
        paint.setColor(0xFFCCCCCC);
        for(int y=bounds.top;y<bounds.bottom;y+=SIZE)
        {
            for(int x=bounds.left+((y-bounds.top)/SIZE%2)*SIZE;x<bounds.right;x+=2*SIZE)
            {
                canvas.drawRect(x,y,Math.min(x+SIZE,bounds.right),Math.min(y+SIZE,bounds.bottom),paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.OPAQUE;
    }
}
