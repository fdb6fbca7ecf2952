/*
 * Runs its checks in a fixed order and stops at the first failure: identifier, name and publisher
 * text, then sticker count, then the tray image, then each sticker's emoji count and image. Images
 * are read through the content provider by StickerPackLoader.fetchStickerAsset, so the bytes
 * checked are the bytes the provider serves. Only their headers are decoded.
 */
package com.ixnemex.wassup.maker.WhatsApp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixnemex.wassup.maker.Dataclasses.WhatsappSticker;
import com.ixnemex.wassup.maker.Dataclasses.WhatsappStickerPack;

import java.io.IOException;

/**
 * Checks a pack against WhatsApp's published rules that this app's data can break. Each check
 * throws an IllegalStateException whose message names the fault.
 */
public class StickerPackValidator
{
    private static final int CHAR_COUNT_MAX=128;
    private static final int STICKER_COUNT_MIN=3;
    private static final int STICKER_COUNT_MAX=30;
    private static final int EMOJI_LIMIT=3;
    private static final int TRAY_SIZE=96;
    private static final int TRAY_FILE_LIMIT_KB=50;
    private static final int STICKER_SIZE=512;
    private static final int STICKER_FILE_LIMIT_KB=100;

    public static void verifyStickerPackValidity(Context context,WhatsappStickerPack pack) throws IOException
    {
        checkText("sticker pack identifier",pack.identifier);
        checkText("sticker pack name",pack.name);
        checkText("sticker pack publisher",pack.publisher);
        // Both ends are inclusive: 3 and 30 stickers pass, while 2 or 31 throw.
        if(pack.stickers.size()<STICKER_COUNT_MIN || pack.stickers.size()>STICKER_COUNT_MAX)
        {
            throw new IllegalStateException("sticker pack "+pack.identifier+" has "+pack.stickers.size()
                +" stickers, it needs "+STICKER_COUNT_MIN+" to "+STICKER_COUNT_MAX);
        }
        // The tray must be a PNG of exactly 96x96 and at most 50 KB; each sticker below must be a
        // WebP of 512x512 and at most 100 KB.
        checkImage(context,pack.identifier,pack.trayImageFile,"image/png",TRAY_SIZE,TRAY_FILE_LIMIT_KB);
        for(WhatsappSticker sticker:pack.stickers)
        {
            if(sticker.emojis.size()>EMOJI_LIMIT)
            {
                throw new IllegalStateException("sticker "+sticker.imageFileName+" has more than "+EMOJI_LIMIT+" emojis");
            }
            checkImage(context,pack.identifier,sticker.imageFileName,"image/webp",STICKER_SIZE,STICKER_FILE_LIMIT_KB);
        }
    }

    private static void checkText(String what,String text)
    {
        // isEmpty treats null and the empty string alike.
        if(TextUtils.isEmpty(text))
        {
            throw new IllegalStateException(what+" is empty");
        }
        // length counts UTF-16 units, so a character outside the basic plane counts as two.
        if(text.length()>CHAR_COUNT_MAX)
        {
            throw new IllegalStateException(what+" is longer than "+CHAR_COUNT_MAX+" characters: "+text);
        }
    }

    private static void checkImage(Context context,String identifier,String file,String type,int size,int limitKb) throws IOException
    {
        byte[] bytes=StickerPackLoader.fetchStickerAsset(context.getContentResolver(),identifier,file);
        // The limit is in bytes: 50 KB is 51,200, so a 51,201-byte tray fails.
        if(bytes.length>limitKb*1024)
        {
            throw new IllegalStateException(file+" is larger than "+limitKb+" KB");
        }
        BitmapFactory.Options options=new BitmapFactory.Options();
        // Only the header is parsed and no pixels are allocated. Bytes that cannot be decoded
        // leave outMimeType null, which fails the type check next.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);
        if(!type.equals(options.outMimeType))
        {
            throw new IllegalStateException(file+" is not of type "+type);
        }
        if(options.outWidth!=size || options.outHeight!=size)
        {
            throw new IllegalStateException(file+" is "+options.outWidth+"x"+options.outHeight+", it must be "+size+"x"+size);
        }
    }
}
