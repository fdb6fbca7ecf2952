/*
 * Robolectric tests that act through the real screens using the Flows helpers. They cut a 400x400
 * image, red left and blue right, along TRIANGLE, then check the result's pixels, the dialogs and
 * toasts, the files and database rows written, and contents.json.
 */
package com.ixnemex.wassup.maker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnemex.wassup.maker.Activities.ActivityEdit;
import com.ixnemex.wassup.maker.Activities.ActivityHome;
import com.ixnemex.wassup.maker.Activities.StickerPackActivity;
import com.ixnemex.wassup.maker.Dataclasses.StickerPack;
import com.ixnemex.wassup.maker.Helpers.ContentsHelper;
import com.ixnemex.wassup.maker.Helpers.DatabaseHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import top.defaults.checkerboarddrawable.CheckerboardDrawable;

import static com.ixnemex.wassup.maker.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
    /**
     * The cut-out as shown in resultImg; the cast assumes the activity puts a BitmapDrawable
     * there.
     */
    private static Bitmap result(ActivityEdit editor)
    {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.resultImg)).getDrawable()).getBitmap();
    }

    @Test
    public void cutsOutTheOutlineRedoesAndRotates() throws Exception
    {
        ActivityEdit editor=cutOut(new Intent().putExtra("is_tray_image",true));
        assertTrue(editor.findViewById(R.id.backgroundEditor).getBackground() instanceof CheckerboardDrawable);
        assertEquals(View.VISIBLE,editor.findViewById(R.id.result).getVisibility());
        Bitmap output=result(editor);
        // Worked through EditorView.cutOut: TRIANGLE spans x 20..180 and y 20..380 in the image.
        // Fitted centred into 512 at scale 512/360, it becomes x 142..370 and y 0..512, with a
        // vertical left edge at x 142 and its tip at (370,256).
        assertEquals(512,output.getWidth());
        assertEquals(512,output.getHeight());
        // (200,256) is inside at mid-height, and (150,480) lies between x 142 and the lower edge
        // at about x 171, so both pixels are red.
        assertEquals(Color.RED,output.getPixel(200,256));
        assertEquals(Color.RED,output.getPixel(150,480));
        // (360,50) is right of the upper edge, which is near x 187 at that height, and (20,256) is
        // left of x 142.
        assertEquals(0,Color.alpha(output.getPixel(360,50)));
        assertEquals(0,Color.alpha(output.getPixel(20,256)));

        editor.findViewById(R.id.redo).performClick();
        assertEquals(View.GONE,editor.findViewById(R.id.result).getVisibility());
        assertEquals(View.VISIBLE,editor.findViewById(R.id.editor).getVisibility());

        // A quarter turn puts the red half on top: the outline's lower tip is now blue
        shadowOf(editor).clickMenuItem(R.id.rotate);
        draw(editor.findViewById(R.id.editorView),TRIANGLE);
        // Same bounds, same mapping: sticker y 30 is image y 41, in the red top, and y 480 is
        // image y 357, in the blue bottom.
        assertEquals(Color.RED,result(editor).getPixel(150,30));
        assertEquals(Color.BLUE,result(editor).getPixel(150,480));
    }

    @Test
    public void showsTheErrorForAnUnreadableImageOrAnEmptyOutline() throws Exception
    {
        start(ActivityEdit.class,new Intent().putExtra("data",Uri.fromFile(new File("/missing.png"))));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Clears the recorded dialog so the null check below sees only dialogs from the second
        // start.
        ShadowAlertDialog.reset();

        ActivityEdit editor=start(ActivityEdit.class,new Intent().putExtra("data",image(100,100)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only two points, a DOWN and an UP on one horizontal line, so the outline's bounds are 0
        // high and cutOut gives null, which the activity answers with an alert.
        draw(editor.findViewById(R.id.editorView),0.2f,0.2f,0.8f,0.2f);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE,editor.findViewById(R.id.result).getVisibility());
    }

    @Test
    public void savesANewPackAndListsItAtHome() throws Exception
    {
        ActivityEdit editor=cutOut(new Intent().putExtra("is_tray_image",true));
        editor.findViewById(R.id.save).performClick();
        // Saving with the name left empty only shows a toast: no pack row is written and the
        // editor stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_pack).performClick();
        assertEquals(editor.getString(R.string.name_message),ShadowToast.getTextOfLatestToast());
        assertTrue(new DatabaseHelper(app()).getPacks().isEmpty());
        assertFalse(editor.isFinishing());

        newPack("Cats");
        StickerPack pack=pack(0);
        assertEquals("Cats",pack.getName());
        assertEquals("tray_Cats.png",pack.getTray_image());
        File folder=new File(app().getFilesDir(),"packs/"+pack.getIdentifier());
        Bitmap tray=BitmapFactory.decodeFile(new File(folder,"tray_Cats.png").getPath());
        assertEquals(96,tray.getWidth());
        assertEquals(96,tray.getHeight());
        String file=new DatabaseHelper(app()).getStickers(pack.getId(),pack.getIdentifier()).get(0).getSticker();
        BitmapFactory.Options options=new BitmapFactory.Options();
        Bitmap sticker=BitmapFactory.decodeFile(new File(folder,file).getPath(),options);
        assertEquals("image/webp",options.outMimeType);
        assertEquals(512,sticker.getWidth());
        assertEquals(512,sticker.getHeight());
        // Checked by range rather than exact value because the sticker went through WebP encoding;
        // a swapped channel order would show as low red and high blue.
        assertTrue(Color.red(sticker.getPixel(200,256))>200 && Color.blue(sticker.getPixel(200,256))<60);
        assertEquals(0,Color.alpha(sticker.getPixel(360,50)));

        ActivityHome home=start(ActivityHome.class,new Intent());
        RecyclerView packs=home.findViewById(R.id.packs);
        assertEquals(1,packs.getChildCount());
        // The pack's only sticker so far is the cut-out made with the tray.
        assertEquals("1 sticker(s)",((TextView) packs.getChildAt(0).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void addsStickersAndPutsThePackInContentsAtThree() throws Exception
    {
        newPack("Dogs");
        addSticker(pack(0));
        ContentsHelper contents=new ContentsHelper(app());
        // Two stickers so far, the first cut-out and one added, so the pack is not yet in
        // contents.json.
        assertEquals(0,contents.getStickerPacks().length());
        StickerPackActivity screen=addSticker(pack(0));
        assertEquals(3,((RecyclerView) screen.findViewById(R.id.stickers)).getAdapter().getItemCount());
        JSONArray packs=contents.getStickerPacks();
        assertEquals(1,packs.length());
        // The third sticker puts the pack into contents.json with all three of its stickers.
        assertEquals(3,packs.getJSONObject(0).getJSONArray("stickers").length());
        addSticker(pack(0));
        packs=contents.getStickerPacks();
        // A fourth sticker updates the same entry rather than adding a second pack.
        assertEquals(1,packs.length());
        assertEquals(4,packs.getJSONObject(0).getJSONArray("stickers").length());
    }
}
