/*
 * Builds one anchored adaptive banner sized to the container's width and relays host lifecycle
 * calls to it. Until the posted block in loadBanner has run, onResume and onPause do nothing;
 * onDestroy clears the view so a later loadBanner can build a fresh one.
 */
package com.obmeria.ujiandigital.ads

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class BannerAdHelper(
    private val activity: Activity,
    private val container: FrameLayout
) {
    private var adView: AdView? = null

    fun loadBanner() {
        if (adView != null) return
        // Posted so the container has been laid out and its width is known
        container.post {
            // Rechecked because two calls made before the post runs would each queue a block.
            if (adView != null) return@post
            val density = activity.resources.displayMetrics.density
            // Converts pixels to dp, e.g. 1080 px at density 2.75 gives 392.
            val adWidth = (container.width / density).toInt()
            // A zero width leaves adView null, so a later loadBanner call can retry.
            if (adWidth <= 0) return@post
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
            val view = AdView(activity).apply {
                adUnitId = TEST_BANNER_ID
                setAdSize(adSize)
            }
            adView = view
            container.removeAllViews()
            container.addView(view, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ))
            view.loadAd(AdRequest.Builder().build())
        }
    }

    fun onResume() { adView?.resume() }
    fun onPause() { adView?.pause() }
    fun onDestroy() {
        adView?.destroy()
        adView = null
        container.removeAllViews()
    }

    companion object {
        const val TEST_BANNER_ID = "ca-app-pub-0000000000000000/0000000000"
    }
}
