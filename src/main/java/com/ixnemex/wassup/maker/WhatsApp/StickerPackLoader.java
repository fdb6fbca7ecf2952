/*
 * Reads the provider at three levels, all through ContentResolver with URIs built from
 * StickerContentProvider's constants. First comes one metadata query, then one stickers query per
 * pack, then each sticker file read whole, only to learn its byte size. The result is the list of
 * packs as the provider hands them out, which StickerPackValidator then checks file by file.
 */
package com.ixnemex.wassup.maker.WhatsApp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnemex.wassup.maker.Common;
import com.ixnemex.wassup.maker.Dataclasses.WhatsappSticker;
import com.ixnemex.wassup.maker.Dataclasses.WhatsappStickerPack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static com.ixnemex.wassup.maker.WhatsApp.StickerContentProvider.*;

/**
 * Reads the packs back through the sticker content provider, the way WhatsApp reads them.
 */
public class StickerPackLoader
{
    /**
     * Every pack with its stickers, each with the size of its file.
     */
    public static ArrayList<WhatsappStickerPack> fetchStickerPacks(Context context) throws IOException
    {
        ContentResolver resolver=context.getContentResolver();
        ArrayList<WhatsappStickerPack> packs=new ArrayList<>();
        // Rows arrive in the order of sticker_packs in contents.json.
        Cursor cursor=resolver.query(uri(METADATA),null,null,null,null);
        while(cursor.moveToNext())
        {
            WhatsappStickerPack pack=new WhatsappStickerPack(
                cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_IDENTIFIER)),
                cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_PUBLISHER)),
                cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_ICON)),
                cursor.getString(cursor.getColumnIndexOrThrow(ANDROID_PLAY_STORE_LINK)));
            // One more query per pack, so n packs cost n+1 queries plus one file read per sticker.
            pack.setStickers(fetchStickers(resolver,pack.identifier));
            packs.add(pack);
        }
        cursor.close();
        return packs;
    }

    private static ArrayList<WhatsappSticker> fetchStickers(ContentResolver resolver,String identifier) throws IOException
    {
        ArrayList<WhatsappSticker> stickers=new ArrayList<>();
        Cursor cursor=resolver.query(uri(STICKERS,identifier),null,null,null,null);
        while(cursor.moveToNext())
        {
            String file=cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_NAME));
            String emojis=cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_EMOJI));
            // Emojis travel as one comma-separated string; the provider sends an empty one, which
            // splits into an empty list.
            WhatsappSticker sticker=new WhatsappSticker(file,Arrays.asList(TextUtils.split(emojis,",")));
            // Only the byte count is kept; the bytes themselves are dropped once counted.
            sticker.setSize(fetchStickerAsset(resolver,identifier,file).length);
            stickers.add(sticker);
        }
        cursor.close();
        return stickers;
    }

    /**
     * The bytes of a sticker or tray file, opened through the provider.
     */
    static byte[] fetchStickerAsset(ContentResolver resolver,String identifier,String file) throws IOException
    {
        InputStream input=resolver.openInputStream(uri(STICKERS_ASSET,identifier,file));
        ByteArrayOutputStream output=new ByteArrayOutputStream();
        byte[] buffer=new byte[8192];
        int read;
        // Copies in 8 KB chunks until read returns -1, so the whole file ends up in memory,
        // whatever its size.
        while((read=input.read(buffer))!=-1)
        {
            output.write(buffer,0,read);
        }
        input.close();
        return output.toByteArray();
    }

    private static Uri uri(String... path)
    {
        Uri.Builder builder=new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(Common.CONTENT_PROVIDER_AUTHORITY);
        for(String segment:path)
        {
            // appendPath encodes each segment, so an identifier holding a slash still stays a
            // single segment.
            builder.appendPath(segment);
        }
        return builder.build();
    }
}
