/*
 * Initializes the Mobile Ads SDK once per process, before any activity starts.
 */
package com.obmeria.ujiandigital

import android.app.Application

import com.google.android.gms.ads.MobileAds

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        MobileAds.initialize(this) {}
    }
}
