/*
 * Resolves the launcher activity from the package manager's launch intent and builds it through
 * create, start and resume with Robolectric. It then lets a second of main-looper work run, so
 * delayed posts such as the intro overlay take effect. Finally it prints the title, the pack count
 * and each laid-out row, the labels of the two floating buttons, the class of the banner view and,
 * when shown, the intro text. Nothing is asserted, so only an exception fails it.
 */
package com.ixnemex.wassup.maker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import co.mobiwise.materialintro.view.MaterialIntroView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): opens the manifest's launcher activity under Robolectric, the Android
 * host here, and prints what the home screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context context=RuntimeEnvironment.getApplication();
        Intent launch=context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher is not an Activity.
        Class<? extends Activity> launcher=Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast to AppCompatActivity is needed for getSupportActionBar and throws for a plain
        // Activity.
        AppCompatActivity home=(AppCompatActivity) Robolectric.buildActivity(launcher,launch).setup().get();
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Screen: "+launcher.getSimpleName());
        System.out.println("Title: "+home.getSupportActionBar().getTitle());
        RecyclerView packs=home.findViewById(R.id.packs);
        // The count comes from the adapter, while the loop visits only rows laid out as children,
        // which may be fewer on a long list.
        System.out.println("Packs: "+packs.getAdapter().getItemCount());
        for(int i=0;i<packs.getChildCount();i++)
        {
            View row=packs.getChildAt(i);
            System.out.println("  "+((TextView) row.findViewById(R.id.name)).getText()+" - "+((TextView) row.findViewById(R.id.count)).getText());
        }
        System.out.println("Menu: "+((FloatingActionButton) home.findViewById(R.id.capture)).getLabelText()
            +", "+((FloatingActionButton) home.findViewById(R.id.select)).getLabelText());
        System.out.println("Banner: "+home.findViewById(R.id.adView).getClass().getName()+" (stand-in, loads nothing)");
        ViewGroup decor=(ViewGroup) home.getWindow().getDecorView();
        // The overlay, when shown, is the decor view's last child, as in HomeTest.
        View intro=decor.getChildAt(decor.getChildCount()-1);
        if(intro instanceof MaterialIntroView)
        {
            // The overlay's info TextView is its only, and therefore first, child.
            System.out.println("Intro: "+((TextView) ((ViewGroup) intro).getChildAt(0)).getText());
        }
    }
}
