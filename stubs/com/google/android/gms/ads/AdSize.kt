// Stand-in for Google Mobile Ads, which no registry here serves: only what the app calls.
package com.google.android.gms.ads

import android.content.Context

/** Width and height in dp. */
class AdSize(val width: Int, val height: Int) {

    companion object {
        /** A plain 50 dp strip at the given width. */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, 50)
    }
}
