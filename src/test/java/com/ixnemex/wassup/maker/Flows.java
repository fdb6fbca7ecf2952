package com.ixnemex.wassup.maker;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixnemex.wassup.maker.Activities.ActivityEdit;
import com.ixnemex.wassup.maker.Activities.StickerPackActivity;
import com.ixnemex.wassup.maker.Dataclasses.StickerPack;
import com.ixnemex.wassup.maker.Helpers.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: drives the app's own screens the way a user does.
 */
public class Flows
{
    static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type,Intent intent)
    {
        T activity=Robolectric.buildActivity(type,intent.setClass(app(),type)).setup().get();
        idle();
        return activity;
    }

    /**
     * A PNG file of the given size: red left half, blue right half.
     */
    static Uri image(int width,int height) throws Exception
    {
        Bitmap bitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas=new Canvas(bitmap);
        canvas.clipRect(0,0,width/2,height);
        canvas.drawColor(Color.RED);
        File file=File.createTempFile("image",".png",app().getCacheDir());
        FileOutputStream output=new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG,100,output);
        output.close();
        return Uri.fromFile(file);
    }

    /**
     * A triangle over the left half of a square image, for draw.
     */
    static final float[] TRIANGLE={0.05f,0.05f,0.45f,0.5f,0.05f,0.95f};

    /**
     * Draws a closed outline through the points, given as fractions of the fitted square image.
     */
    static void draw(View view,float... points)
    {
        float side=Math.min(view.getWidth(),view.getHeight());
        float left=(view.getWidth()-side)/2,top=(view.getHeight()-side)/2;
        long time=SystemClock.uptimeMillis();
        for(int i=0;i<points.length;i+=2)
        {
            int action=i==0?MotionEvent.ACTION_DOWN:i==points.length-2?MotionEvent.ACTION_UP:MotionEvent.ACTION_MOVE;
            MotionEvent event=MotionEvent.obtain(time,time,action,left+points[i]*side,top+points[i+1]*side,0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * The editor on a new image, with a triangle drawn on its red half.
     */
    static ActivityEdit cutOut(Intent intent) throws Exception
    {
        ActivityEdit editor=start(ActivityEdit.class,intent.putExtra("data",image(400,400)));
        draw(editor.findViewById(R.id.editorView),TRIANGLE);
        return editor;
    }

    /**
     * A new pack, from the editor's save with is_tray_image.
     */
    static void newPack(String name) throws Exception
    {
        cutOut(new Intent().putExtra("is_tray_image",true)).findViewById(R.id.save).performClick();
        Dialog dialog=ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.findViewById(R.id.save_pack).performClick();
        nextSecond();
    }

    /**
     * Packs and stickers are named by the second of their saving: the next save waits for a new one.
     */
    static void nextSecond() throws InterruptedException
    {
        Thread.sleep(1000-System.currentTimeMillis()%1000);
    }

    /**
     * The extras with which home opens a pack's screen.
     */
    static Intent packIntent(StickerPack pack)
    {
        return new Intent().putExtra("tray_image",pack.getTray_image()).putExtra("name",pack.getName())
            .putExtra("id",pack.getId()).putExtra("pack_identifier",pack.getIdentifier()).putExtra("published",pack.isPublished());
    }

    /**
     * One more sticker for the pack, through the pack screen's gallery button and the editor.
     */
    static StickerPackActivity addSticker(StickerPack pack) throws Exception
    {
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StickerPackActivity screen=start(StickerPackActivity.class,packIntent(pack));
        screen.findViewById(R.id.select).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(),Activity.RESULT_OK,new Intent().setData(image(400,400)));
        Intent edit=shadowOf(screen).getNextStartedActivity();
        ActivityEdit editor=start(ActivityEdit.class,edit);
        draw(editor.findViewById(R.id.editorView),TRIANGLE);
        editor.findViewById(R.id.save).performClick();
        nextSecond();
        return start(StickerPackActivity.class,shadowOf(editor).getNextStartedActivity());
    }

    static StickerPack pack(int index)
    {
        return new DatabaseHelper(app()).getPacks().get(index);
    }
}
