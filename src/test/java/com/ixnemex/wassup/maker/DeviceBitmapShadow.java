package com.ixnemex.wassup.maker;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host fix for Robolectric's native graphics (registered in robolectric.properties): where its
 * ARGB_8888 pixels lie in memory as B,G,R,A (seen on x86), copyPixelsToBuffer hands them on as a
 * device's lie, R,G,B,A: the order that Bitmap.Config.ARGB_8888 documents and
 * ActivityEdit.bitmapToWebp relies on.
 */
@Implements(value=Bitmap.class,isInAndroidSdk=false,callNativeMethodsByDefault=true)
public class DeviceBitmapShadow extends ShadowNativeBitmap
{
    private static Boolean hostIsBgra;

    @RealObject
    private Bitmap bitmap;

    @Implementation
    protected void copyPixelsToBuffer(Buffer dst)
    {
        int start=dst.position();
        reflector(BitmapReflector.class,bitmap).copyPixelsToBuffer(dst);
        if(hostIsBgra==null)
        {
            Bitmap red=Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            ByteBuffer bytes=ByteBuffer.allocate(4);
            reflector(BitmapReflector.class,red).copyPixelsToBuffer(bytes);
            hostIsBgra=bytes.get(0)==0;
        }
        if(hostIsBgra && bitmap.getConfig()==Bitmap.Config.ARGB_8888 && dst instanceof ByteBuffer)
        {
            ByteBuffer bytes=(ByteBuffer) dst;
            for(int i=start;i+3<dst.position();i+=4)
            {
                byte blue=bytes.get(i);
                bytes.put(i,bytes.get(i+2));
                bytes.put(i+2,blue);
            }
        }
    }

    @ForType(Bitmap.class)
    interface BitmapReflector
    {
        @Direct
        void copyPixelsToBuffer(Buffer dst);
    }
}
