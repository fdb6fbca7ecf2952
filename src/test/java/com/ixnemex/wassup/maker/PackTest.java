/*
 * Robolectric tests of StickerPackActivity and of the publish buttons on ActivityHome: opening a
 * pack as a grid, removing stickers one at a time until the pack goes with the last, removing the
 * pack from the options menu, and sending a pack to WhatsApp. Before each test a pack named Cats
 * gets three stickers, one from newPack and two from addSticker. The checks compare three stores
 * that must move together: the database through DatabaseHelper, the document listed by
 * ContentsHelper, and the pack's files under files/packs/<identifier>. Each next screen is started
 * by the test itself from the intent the previous screen queued.
 */
package com.ixnemex.wassup.maker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ixnemex.wassup.maker.Activities.ActivityHome;
import com.ixnemex.wassup.maker.Activities.StickerPackActivity;
import com.ixnemex.wassup.maker.Dataclasses.Sticker;
import com.ixnemex.wassup.maker.Dataclasses.StickerPack;
import com.ixnemex.wassup.maker.Helpers.ContentsHelper;
import com.ixnemex.wassup.maker.Helpers.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.ixnemex.wassup.maker.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackTest
{
    private final DatabaseHelper db=new DatabaseHelper(app());
    private StickerPack pack;

    @Before
    public void threeStickers() throws Exception
    {
        newPack("Cats");
        addSticker(pack(0));
        addSticker(pack(0));
        // Read after the two additions, so the cached pack matches three stickers; its id and
        // identifier are what the helpers below query with.
        pack=pack(0);
    }

    private List<Sticker> stickers()
    {
        // Read fresh from the database on each call, so counts reflect what the screen actually
        // removed rather than what it shows.
        return db.getStickers(pack.getId(),pack.getIdentifier());
    }

    private static JSONArray contentsStickers() throws Exception
    {
        JSONArray packs=new ContentsHelper(app()).getStickerPacks();
        // Only the first listed pack is looked at, since these tests keep one pack in contents;
        // null, not an empty array, marks that the pack itself is gone from the document.
        return packs.length()==0?null:packs.getJSONObject(0).getJSONArray("stickers");
    }

    private static void remove(StickerPackActivity screen,int index)
    {
        RecyclerView grid=screen.findViewById(R.id.stickers);
        // A tap on a sticker card opens a dialog whose list is a RecyclerView; idling lets it lay
        // out its rows, so the first one, the remove entry, exists as a child to click.
        grid.getChildAt(index).findViewById(R.id.card).performClick();
        Dialog menu=ShadowDialog.getLatestDialog();
        idle();
        ((RecyclerView) menu.findViewById(R.id.menu)).getChildAt(0).performClick();
        // Runs the work the removal posted to the main looper before the caller checks the stores.
        idle();
    }

    @Test
    public void opensAPackFromHomeAsAGridOfItsStickers() throws Exception
    {
        ActivityHome home=start(ActivityHome.class,new Intent());
        ((RecyclerView) home.findViewById(R.id.packs)).getChildAt(0).performClick();
        // The screen is started from the intent home queued for the tapped row, the first one,
        // Cats.
        StickerPackActivity screen=start(StickerPackActivity.class,shadowOf(home).getNextStartedActivity());
        assertEquals("Cats",screen.getSupportActionBar().getTitle());
        RecyclerView grid=screen.findViewById(R.id.stickers);
        // Three columns, and all three stickers laid out as children.
        assertEquals(3,((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3,grid.getChildCount());
        ImageView image=grid.getChildAt(2).findViewById(R.id.sticker);
        // Expects the third sticker, the last one added, shown as a bitmap 256 pixels wide.
        assertEquals(256,((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void removesStickersAndThePackWithTheLast() throws Exception
    {
        StickerPackActivity screen=start(StickerPackActivity.class,packIntent(pack));
        // The second sticker's file name is kept before removal so the contents can be searched
        // for it afterwards.
        String second=stickers().get(1).getSticker();
        remove(screen,1);
        assertEquals(2,stickers().size());
        assertEquals(2,((RecyclerView) screen.findViewById(R.id.stickers)).getAdapter().getItemCount());
        assertEquals(2,contentsStickers().length());
        assertFalse(contentsStickers().toString().contains(second));

        // The tray is stored as packs/<identifier>/tray_<name>.png; deleting it before the next
        // removal shows that removing a sticker writes the tray image again, here 96 pixels wide.
        File tray=new File(app().getFilesDir(),"packs/"+pack.getIdentifier()+"/tray_Cats.png");
        assertTrue(tray.delete());
        remove(screen,0);
        assertEquals(96,BitmapFactory.decodeFile(tray.getPath()).getWidth());
        assertEquals(1,contentsStickers().length());

        // Trace: three stickers, then two, then one; removing the last deletes the pack from the
        // database and from contents, finishes the screen and starts ActivityHome.
        remove(screen,0);
        assertTrue(db.getPacks().isEmpty());
        assertNull(contentsStickers());
        assertTrue(screen.isFinishing());
        assertEquals(ActivityHome.class.getName(),shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removesThePackFromTheMenu() throws Exception
    {
        StickerPackActivity screen=start(StickerPackActivity.class,packIntent(pack));
        // The options menu entry removes the pack, its stickers and its contents entry at once,
        // with no sticker-by-sticker step.
        shadowOf(screen).clickMenuItem(R.id.remove);
        assertNull(contentsStickers());
        assertTrue(db.getPacks().isEmpty());
        assertTrue(stickers().isEmpty());
        ActivityHome home=start(ActivityHome.class,shadowOf(screen).getNextStartedActivity());
        // Home, started from the intent the pack screen queued, lists no rows.
        assertEquals(0,((RecyclerView) home.findViewById(R.id.packs)).getChildCount());
    }

    @Test
    public void publishesFromHomeAndFromThePackScreen() throws Exception
    {
        db.createPack("pack2","Few");
        ActivityHome home=start(ActivityHome.class,new Intent());
        RecyclerView packs=home.findViewById(R.id.packs);
        // Row 1 is Few, which has no stickers, so publishing is refused with the minimum message
        // before any intent is sent.
        packs.getChildAt(1).findViewById(R.id.publish).performClick();
        assertEquals(home.getString(R.string.minimum_message),ShadowToast.getTextOfLatestToast());

        // With activity checking on, starting an intent that no installed app handles throws, as
        // it would without WhatsApp, and the screen answers with its error toast; turning checking
        // off again lets later intents be recorded.
        shadowOf(app()).checkActivities(true);
        packs.getChildAt(0).findViewById(R.id.publish).performClick();
        assertEquals(home.getString(R.string.whatsapp_error_message),ShadowToast.getTextOfLatestToast());
        shadowOf(app()).checkActivities(false);

        StickerPackActivity screen=start(StickerPackActivity.class,packIntent(pack));
        shadowOf(screen).clickMenuItem(R.id.add_whatsapp);
        Intent publish=shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK",publish.getAction());
        assertEquals(pack.getIdentifier(),publish.getStringExtra("sticker_pack_id"));
        assertEquals(Common.CONTENT_PROVIDER_AUTHORITY,publish.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats ",publish.getStringExtra("sticker_pack_name"));
        // RESULT_OK for the publish request marks the pack published, after which a second attempt
        // only toasts.
        shadowOf(screen).receiveResult(publish,StickerPackActivity.RESULT_OK,null);
        assertTrue(pack(0).isPublished());
        shadowOf(screen).clickMenuItem(R.id.add_whatsapp);
        assertEquals(screen.getString(R.string.published_message),ShadowToast.getTextOfLatestToast());

        // Pack3 gets the minimum of three stickers and sits at row 2; Cats, now published, is row
        // 0.
        db.createPack("pack3","Home");
        for(int i=0;i<3;i++)
        {
            db.addSticker(pack(2).getId(),"s"+i+".webp","");
        }
        home=start(ActivityHome.class,new Intent());
        packs=home.findViewById(R.id.packs);
        packs.getChildAt(0).findViewById(R.id.publish).performClick();
        assertEquals(home.getString(R.string.published_message),ShadowToast.getTextOfLatestToast());
        // The camera flow that the capture button waited an ad for is not run again by the ad after publishing
        home.findViewById(R.id.capture).performClick();
        // Cleared so the final null covers only the publish from home and its result.
        ShadowToast.reset();
        packs.getChildAt(2).findViewById(R.id.publish).performClick();
        Intent fromHome=shadowOf(home).getNextStartedActivity();
        assertEquals("pack3",fromHome.getStringExtra("sticker_pack_id"));
        shadowOf(home).receiveResult(fromHome,ActivityHome.RESULT_OK,null);
        assertTrue(pack(2).isPublished());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
