/*
 * Checks that ResultActivity shows the Bitmap passed in the data extra at its own 30x20 size and
 * turns on the action bar's up button, the close icon.
 */
package com.ixnemex.wassup.maker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import com.ixnemex.wassup.maker.Activities.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixnemex.wassup.maker.Flows.start;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest
{
    @Test
    public void showsTheBitmapWithACloseIcon()
    {
        Bitmap bitmap=Bitmap.createBitmap(30,20,Bitmap.Config.ARGB_8888);
        ResultActivity result=start(ResultActivity.class,new Intent().putExtra("data",bitmap));
        Bitmap shown=((BitmapDrawable) ((ImageView) result.findViewById(R.id.result)).getDrawable()).getBitmap();
        assertEquals(30,shown.getWidth());
        assertEquals(20,shown.getHeight());
        // DISPLAY_HOME_AS_UP is one bit among the display options, so it is masked out rather than
        // compared.
        assertTrue((result.getSupportActionBar().getDisplayOptions()&ActionBar.DISPLAY_HOME_AS_UP)!=0);
    }
}
