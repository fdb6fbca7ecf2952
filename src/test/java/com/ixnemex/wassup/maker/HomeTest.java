/*
 * Robolectric tests of the home screen ActivityHome and, for capture and the limits, of
 * StickerPackActivity. They cover the pack list, the one-time intro overlay, the capture and
 * gallery flows behind storage and camera permission requests, opening a version 1 database, and
 * the caps on packs and stickers. Each test seeds data through DatabaseHelper or the Flows helpers
 * before starting a screen, then drives it by clicks and reads the effects through shadows.
 * Permission requests are answered by grant, started intents are taken with getNextStartedActivity
 * and results are handed back with receiveResult. Started intents stay queued until taken, so each
 * test takes them in the order the screen starts them.
 */
package com.ixnemex.wassup.maker;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnemex.wassup.maker.Activities.ActivityEdit;
import com.ixnemex.wassup.maker.Activities.ActivityHome;
import com.ixnemex.wassup.maker.Activities.StickerPackActivity;
import com.ixnemex.wassup.maker.Helpers.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import co.mobiwise.materialintro.view.MaterialIntroView;

import static com.ixnemex.wassup.maker.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    /**
     * Reads the text of the TextView with the given id inside one list row, so rows can be
     * compared against plain strings.
     */
    private static String text(View row,int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View intro(ActivityHome home)
    {
        // Runs main-looper work posted within the next second, so an overlay that the screen
        // schedules with a delay of up to a second has been added before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup decor=(ViewGroup) home.getWindow().getDecorView();
        // An overlay shown over the activity is added to the decor view after its content, so only
        // the last child is looked at; any other view there means no intro is showing and gives
        // null.
        View last=decor.getChildAt(decor.getChildCount()-1);
        return last instanceof MaterialIntroView?last:null;
    }

    /**
     * Answers the screen's last permission request, checking that it asked for the given one.
     */
    static void grant(ActivityHome home,String permission)
    {
        PermissionsRequest request=shadowOf(home).getLastRequestedPermission();
        // Only the first permission of the latest request is compared, so two grant calls in a row
        // check the order in which the screen asks, here storage before camera.
        assertEquals(permission,request.requestedPermissions[0]);
        // The grant is recorded on the application before the callback runs, so any permission
        // check the screen makes in onRequestPermissionsResult, or later in the same test, finds
        // it granted.
        shadowOf(app()).grantPermissions(permission);
        home.onRequestPermissionsResult(request.requestCode,request.requestedPermissions,new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void listsThePacksAndShowsTheIntroOnFirstStartOnly() throws Exception
    {
        // Cats goes through newPack and Dogs is created bare, so the rows expect 1 and 0 stickers
        // and only the first row is checked for a tray image.
        newPack("Cats");
        new DatabaseHelper(app()).createPack("pack2","Dogs");
        ActivityHome home=start(ActivityHome.class,new Intent());
        assertEquals("Stickerpacks",home.getSupportActionBar().getTitle());
        RecyclerView packs=home.findViewById(R.id.packs);
        // Rows appear in creation order, Cats first, and both are laid out, so the child count
        // equals the pack count here.
        assertEquals(2,packs.getChildCount());
        assertEquals("Cats",text(packs.getChildAt(0),R.id.name));
        assertEquals("1 sticker(s)",text(packs.getChildAt(0),R.id.count));
        assertNotNull(((ImageView) packs.getChildAt(0).findViewById(R.id.trayImage)).getDrawable());
        assertEquals("0 sticker(s)",text(packs.getChildAt(1),R.id.count));

        View intro=intro(home);
        assertNotNull(intro);
        // Clicking the overlay detaches it; the second start then finds no overlay because the
        // usage id was remembered in SharedPreferences, which persist for the rest of the test.
        intro.performClick();
        assertNull(intro.getParent());
        assertNull(intro(start(ActivityHome.class,new Intent())));
    }

    @Test
    public void capturesANewPackAfterTheInterstitialAndBothPermissions() throws Exception
    {
        // A made-up activity that answers ACTION_IMAGE_CAPTURE in the DEFAULT category, which
        // implicit startActivity calls require, gives the capture intent a handler to resolve to.
        ComponentName camera=new ComponentName("camera.app","camera.app.Camera");
        IntentFilter filter=new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera,filter);
        // The controller is kept so the same screen can be recreated further down.
        ActivityController<ActivityHome> controller=Robolectric.buildActivity(ActivityHome.class).setup();
        ActivityHome home=controller.get();
        home.findViewById(R.id.capture).performClick();
        grant(home,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grant(home,Manifest.permission.CAMERA);
        Intent capture=shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,capture.getAction());
        // Null data is handed back below, as a camera does when given EXTRA_OUTPUT, so this Uri is
        // all the screen has to pass on.
        Uri output=capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        // The system may recreate the screen while the camera is in front
        home=controller.recreate().get();
        // The result reaches the recreated instance with null data, so the Uri given to
        // ActivityEdit can only come from state the screen kept across recreation; the equality
        // check below proves it is the same one.
        shadowOf(home).receiveResult(capture,ActivityHome.RESULT_OK,null);
        Intent edit=shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(),edit.getComponent().getClassName());
        // A capture from the home screen starts a new pack, so the edit screen is asked for a tray
        // image.
        assertTrue(edit.getBooleanExtra("is_tray_image",false));
        assertEquals(output,edit.getParcelableExtra("data"));

        // One more sticker from the camera: the pack screen's capture, likewise recreated
        new DatabaseHelper(app()).createPack("pack1","Cats");
        ActivityController<StickerPackActivity> screen=Robolectric.buildActivity(StickerPackActivity.class,packIntent(pack(0))).setup();
        // No grant calls here: both permissions were granted to the application earlier in this
        // test, and the test expects the pack screen to go straight to the camera.
        screen.get().findViewById(R.id.capture).performClick();
        capture=shadowOf(screen.get()).getNextStartedActivity();
        output=capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(screen.recreate().get()).receiveResult(capture,StickerPackActivity.RESULT_OK,null);
        edit=shadowOf(screen.get()).getNextStartedActivity();
        // The default is true, the opposite of the expected value, so a missing extra fails the
        // check; a sticker added to an existing pack is not a tray image.
        assertFalse(edit.getBooleanExtra("is_tray_image",true));
        assertEquals(output,edit.getParcelableExtra("data"));
    }

    @Test
    public void startsOnTheDatabaseOfVersionOne() throws Exception
    {
        // Builds by hand, under the database name StickerMaker that the app opens, a version 1
        // schema with one sticker row for pack_id 1 and no pack row; mkdirs is needed because the
        // databases folder may not exist yet in a fresh test.
        File file=app().getDatabasePath("StickerMaker");
        file.getParentFile().mkdirs();
        SQLiteDatabase old=SQLiteDatabase.openOrCreateDatabase(file,null);
        old.execSQL("CREATE TABLE packs ( _id INTEGER PRIMARY KEY, name TEXT, tray_image TEXT, published INTEGER )");
        old.execSQL("CREATE TABLE stickers ( _id INTEGER PRIMARY KEY, sticker TEXT, emojis TEXT, pack_id INTEGER )");
        old.execSQL("INSERT INTO stickers ( sticker, pack_id ) VALUES ( 'old.webp', 1 )");
        // Marking the file version 1 and closing it lets the app's next open, from newPack, meet
        // an older database on its own connection.
        old.setVersion(1);
        old.close();
        newPack("Cats");
        // Expects the same count as on a fresh database in the first test: the leftover version 1
        // sticker row adds nothing to the new pack.
        assertEquals(1,pack(0).getStickerCount());
    }

    @Test
    public void selectsANewPackFromTheGallery() throws Exception
    {
        ActivityHome home=start(ActivityHome.class,new Intent());
        home.findViewById(R.id.select).performClick();
        // Choosing from the gallery asks only for storage, and the screen then starts a chooser
        // that wraps the actual GET_CONTENT request for any image type.
        grant(home,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent chooser=shadowOf(home).getNextStartedActivity();
        Intent content=chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT,content.getAction());
        assertEquals("image/*",content.getType());

        Uri picked=image(10,10);
        // The result is handed back against the chooser, the intent the screen started, with the
        // picked Uri as its data, and that Uri must reach ActivityEdit unchanged.
        shadowOf(home).receiveResult(chooser,ActivityHome.RESULT_OK,new Intent().setData(picked));
        Intent edit=shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(),edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("is_tray_image",false));
        assertEquals(picked,edit.getParcelableExtra("data"));
    }

    @Test
    public void limitsPacksToTenAndStickersToThirty() throws Exception
    {
        DatabaseHelper db=new DatabaseHelper(app());
        // Ten bare packs, exactly the cap: reaching the count already blocks both buttons on home.
        for(int i=0;i<10;i++)
        {
            db.createPack("pack"+i,"Pack "+i);
        }
        ActivityHome home=start(ActivityHome.class,new Intent());
        for(int id:new int[]{R.id.capture,R.id.select})
        {
            // Resetting before each click makes the latest toast belong to that click, and a null
            // next activity shows that nothing was started.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertEquals(home.getString(R.string.stickerpack_limit_message),ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }

        // pack(0), created bare above, gets exactly thirty stickers, the cap for one pack, so both
        // buttons on its screen must refuse.
        for(int i=0;i<30;i++)
        {
            db.addSticker(pack(0).getId(),"sticker"+i+".webp","");
        }
        StickerPackActivity screen=start(StickerPackActivity.class,packIntent(pack(0)));
        for(int id:new int[]{R.id.capture,R.id.select})
        {
            ShadowToast.reset();
            screen.findViewById(id).performClick();
            assertEquals(screen.getString(R.string.sticker_limit_message),ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }
}
