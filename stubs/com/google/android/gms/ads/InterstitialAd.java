package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ad (no ad service here). Loading always succeeds at
 * once; show() shows nothing and closes the ad at once, as when the user closes it, so the flows
 * that wait for onAdClosed go on.
 */
public class InterstitialAd
{
    private AdListener listener=new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        this.listener=listener;
    }

    public void loadAd(AdRequest request)
    {
        loaded=true;
        listener.onAdLoaded();
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        loaded=false;
        listener.onAdClosed();
    }
}
