package com.ixnemex.wassup.maker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixnemex.wassup.maker.Activities.ActivityHome;
import com.ixnemex.wassup.maker.Dataclasses.StickerPack;
import com.ixnemex.wassup.maker.Dataclasses.WhatsappSticker;
import com.ixnemex.wassup.maker.Dataclasses.WhatsappStickerPack;
import com.ixnemex.wassup.maker.Helpers.ContentsHelper;
import com.ixnemex.wassup.maker.Helpers.DatabaseHelper;
import com.ixnemex.wassup.maker.WhatsApp.StickerPackLoader;
import com.ixnemex.wassup.maker.WhatsApp.StickerPackValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static com.ixnemex.wassup.maker.Flows.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest
{
    private StickerPack pack;
    private File folder;

    @Before
    public void threeStickers() throws Exception
    {
        // AsyncTask background work runs at once on the calling thread, so the pack check that the
        // home screen starts has finished, and logged, by the time start returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        newPack("Cats");
        addSticker(pack(0));
        addSticker(pack(0));
        pack=pack(0);
        folder=new File(app().getFilesDir(),"packs/"+pack.getIdentifier());
    }

    private static Cursor query(String path)
    {
        // Passes only the Uri, with no projection, selection or sort order.
        return app().getContentResolver().query(Uri.parse("content://"+Common.CONTENT_PROVIDER_AUTHORITY+"/"+path),null,null,null,null);
    }

    private static String string(Cursor cursor,String column)
    {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private byte[] asset(String file) throws Exception
    {
        InputStream input=app().getContentResolver().openInputStream(
            Uri.parse("content://"+Common.CONTENT_PROVIDER_AUTHORITY+"/stickers_asset/"+pack.getIdentifier()+"/"+file));
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at end of stream, collecting the whole
        // asset for comparison with the file.
        for(int b=input.read();b!=-1;b=input.read())
        {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }

    @Test
    public void servesThePacksAsWhatsAppQueriesThem() throws Exception
    {
        ContentResolver resolver=app().getContentResolver();
        // An update on the bare authority Uri is expected to change no rows.
        assertEquals(0,resolver.update(Uri.parse("content://"+Common.CONTENT_PROVIDER_AUTHORITY),null,null,null));
        Cursor packs=query("metadata");
        assertEquals(1,packs.getCount());
        packs.moveToFirst();
        assertEquals(pack.getIdentifier(),string(packs,"sticker_pack_identifier"));
        assertEquals("Cats",string(packs,"sticker_pack_name"));
        assertEquals("Sticker Studio for WhatsApp",string(packs,"sticker_pack_publisher"));
        // The icon column holds only the file name, which is then fetched as an asset from the
        // pack's folder.
        assertEquals("tray_Cats.png",string(packs,"sticker_pack_icon"));
        assertTrue(string(packs,"android_play_store_link").startsWith("https://play.google.com/"));
        assertEquals(1,query("metadata/"+pack.getIdentifier()).getCount());
        // An unknown identifier gives an empty cursor rather than an error.
        assertEquals(0,query("metadata/other").getCount());

        Cursor stickers=query("stickers/"+pack.getIdentifier());
        assertEquals(3,stickers.getCount());
        while(stickers.moveToNext())
        {
            String file=string(stickers,"sticker_file_name");
            // Each listed file must be served byte for byte as stored in the pack's folder, and so
            // must the tray below.
            assertArrayEquals(Files.readAllBytes(new File(folder,file).toPath()),asset(file));
        }
        assertArrayEquals(Files.readAllBytes(new File(folder,"tray_Cats.png").toPath()),asset("tray_Cats.png"));
    }

    @Test
    public void loadsAndChecksThePacksAtEveryStart() throws Exception
    {
        ShadowLog.reset();
        start(ActivityHome.class,new Intent());
        // A first start with valid files logs nothing under EntryActivity.
        assertEquals(Arrays.asList(),ShadowLog.getLogsForTag("EntryActivity"));
        WhatsappStickerPack loaded=StickerPackLoader.fetchStickerPacks(app()).get(0);
        assertEquals(3,loaded.stickers.size());
        File first=new File(folder,loaded.stickers.get(0).imageFileName);
        // The loader reports each sticker's size as the byte length of its file.
        assertEquals(first.length(),loaded.stickers.get(0).size);

        FileOutputStream output=new FileOutputStream(first);
        // Overwriting the first sticker with a 100x100 WebP breaks the size rule; the next start
        // logs the failure with a message naming 100x100 against the required 512x512.
        Bitmap.createBitmap(100,100,Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP,50,output);
        output.close();
        start(ActivityHome.class,new Intent());
        ShadowLog.LogItem log=ShadowLog.getLogsForTag("EntryActivity").get(0);
        assertEquals("error fetching sticker packs",log.msg);
        assertTrue(log.throwable.getMessage(),log.throwable.getMessage().endsWith("is 100x100, it must be 512x512"));
    }

    private static void assertRejected(WhatsappStickerPack pack,String fault) throws Exception
    {
        try
        {
            StickerPackValidator.verifyStickerPackValidity(app(),pack);
            // fail throws AssertionError, not IllegalStateException, so an accepted pack escapes
            // the catch and fails the test; a rejection must also name the given fault in its
            // message.
            fail("accepted a pack whose "+fault);
        }
        catch (IllegalStateException e)
        {
            assertTrue(e.getMessage(),e.getMessage().contains(fault));
        }
    }

    @Test
    public void rejectsPacksThatBreakWhatsAppsRules() throws Exception
    {
        WhatsappStickerPack loaded=StickerPackLoader.fetchStickerPacks(app()).get(0);
        // The unchanged pack passes; each case below breaks one field and restores it before the
        // next, so every rejection is due to that rule alone.
        StickerPackValidator.verifyStickerPackValidity(app(),loaded);
        // 129 characters, one over the limit of 128.
        char[] longName=new char[129];
        Arrays.fill(longName,'a');
        loaded.name=new String(longName);
        assertRejected(loaded,"name is longer than 128");
        loaded.name="";
        assertRejected(loaded,"name is empty");
        loaded.name="Cats";

        WhatsappSticker first=loaded.stickers.get(0);
        // Four emojis, one over the limit of three.
        first.emojis=Arrays.asList("a","b","c","d");
        assertRejected(loaded,"more than 3 emojis");
        first.emojis=Arrays.asList("a");
        // Pointing the tray at a sticker file is rejected because the tray must be PNG.
        loaded.trayImageFile=first.imageFileName;
        assertRejected(loaded,"is not of type image/png");
        loaded.trayImageFile="tray_Cats.png";

        ContentsHelper contents=new ContentsHelper(app());
        // The contents entry is rebuilt with only the first two stickers, via subList(0,2), and
        // reloaded, so the loader yields two stickers, below the minimum of three.
        contents.removeStickerPack(pack.getIdentifier());
        contents.addStickerPack(pack.getIdentifier(),"Cats","tray_Cats.png",
            new DatabaseHelper(app()).getStickers(pack.getId(),pack.getIdentifier()).subList(0,2));
        assertRejected(StickerPackLoader.fetchStickerPacks(app()).get(0),"has 2 stickers, it needs 3 to 30");
    }
}
