// Stand-in for Google Mobile Ads, which no registry here serves: only what the app calls.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

/** An empty view where the banner would show; no ad is ever fetched. */
class AdView(context: Context) : View(context) {

    var adUnitId: String = ""

    fun setAdSize(adSize: AdSize) {
        minimumHeight = (adSize.height * resources.displayMetrics.density).toInt()
    }

    fun loadAd(request: AdRequest) {}

    fun resume() {}

    fun pause() {}

    fun destroy() {}
}
