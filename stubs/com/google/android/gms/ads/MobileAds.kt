// Stand-in for Google Mobile Ads, which no registry here serves: only what the app calls.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {

    /** There is no ads service to start, so initialisation completes at once. */
    fun initialize(context: Context, onInitializationComplete: () -> Unit) {
        onInitializationComplete()
    }
}
