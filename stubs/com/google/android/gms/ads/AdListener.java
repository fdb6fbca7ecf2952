package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (no ad service here): the screens override what they use.
 */
public class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdClosed()
    {
    }
}
