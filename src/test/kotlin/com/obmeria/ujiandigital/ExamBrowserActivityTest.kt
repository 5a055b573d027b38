/*
 * Drives the exam screen under Robolectric, usually from an intent made by the home screen's own
 * link dialog, so the extras are exactly what the app sends. Each test builds a fresh activity
 * through open and then inspects what it left behind: the WebView shadow, window flags, lock-task
 * state, dialogs and toasts. Dialog tests click a button, idle the main looper and press a dialog
 * button through the shared helpers. The countdown and departure tests destroy and relaunch the
 * activity with one intent, so they pass only if what they check outlives the activity instance.
 */
package com.obmeria.ujiandigital

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExamBrowserActivityTest {

    /**
     * Most tests use this accepted link. invalidLinkShowsError uses the same /forms path on
     * another host, so its rejection rests on the host.
     */
    private val link = "https://docs.google.com/forms/d/e/abc/viewform"

    /**
     * The default intent comes from a whole home screen, which also records the link in history.
     * setup() runs create, start and resume, so the controller comes back already resumed.
     */
    private fun open(intent: Intent = examIntentFromHome(link)): ActivityController<ExamBrowserActivity> =
        Robolectric.buildActivity(ExamBrowserActivity::class.java, intent).setup()

    private val ExamBrowserActivity.webView get() = findViewById<WebView>(R.id.examWebView)

    /**
     * This reads the countdown as shown, in the mm:ss form such as 50:00.
     */
    private fun ExamBrowserActivity.timer() = findViewById<TextView>(R.id.txtTimer).text.toString()

    @Test
    fun validLinkLoadsSecurelyAndPinsTheScreen() {
        val exam = open().get()

        // The shadow remembers the last loadUrl argument, so this shows the link is loaded
        // unchanged.
        assertEquals(link, shadowOf(exam.webView).lastLoadedUrl)
        // Masking with FLAG_SECURE and comparing to zero tests that one bit, whatever other window
        // flags are set.
        assertTrue(exam.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertTrue(shadowOf(exam).isLockTask)
    }

    @Test
    fun invalidLinkShowsError() {
        // This bare intent skips the home screen's own check, so only the exam screen's validation
        // is exercised.
        val exam = open(Intent().putExtra("EXAM_URL", "https://example.com/forms/x")).get()

        assertEquals("Link ujian tidak valid", exam.findViewById<TextView>(R.id.txtError).text)
        assertEquals(View.GONE, exam.webView.visibility)
        // A null value shows nothing was loaded at all, not even a blank page.
        assertNull(shadowOf(exam.webView).lastLoadedUrl)
    }

    @Test
    fun onlyHttpsNavigationStays() {
        val exam = open().get()
        // This is the client the activity set on the WebView. It is called directly with a
        // synthetic request.
        val client = shadowOf(exam.webView).webViewClient

        // A false result lets the WebView navigate itself, so an https page on a different host is
        // not blocked.
        assertFalse(client.shouldOverrideUrlLoading(exam.webView, request("https://accounts.google.com/x")))
        // A true result means the app took the request and the page stays put, with a toast saying
        // why.
        assertTrue(client.shouldOverrideUrlLoading(exam.webView, request("http://example.com")))
        assertEquals("Navigasi tidak diizinkan", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshAsksBeforeReloading() {
        val exam = open().get()
        exam.findViewById<View>(R.id.btnRefresh).performClick()
        // Idling runs any work the click posted before the dialog is inspected.
        idle()

        assertEquals("Muat Ulang Ujian?", latestDialog().title())
        // The reload waits for confirmation: there are zero reloads while the dialog is open and
        // one after the positive button.
        assertEquals(0, shadowOf(exam.webView).reloadInvocations)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(1, shadowOf(exam.webView).reloadInvocations)
    }

    @Test
    fun homeAndExitAskThenReturnToMainActivity() {
        // Both buttons share one confirmation flow, so the same checks run for each against a
        // fresh activity.
        for (button in listOf(R.id.btnHome, R.id.btnExit)) {
            val exam = open().get()
            exam.findViewById<View>(button).performClick()
            idle()

            assertEquals("Keluar dari Ujian?", latestDialog().title())
            // The activity keeps running until the user confirms.
            assertFalse(exam.isFinishing)
            latestDialog().press(AlertDialog.BUTTON_POSITIVE)
            val started = shadowOf(exam).nextStartedActivity
            assertEquals(MainActivity::class.java.name, started.component!!.className)
            // CLEAR_TOP returns to an existing home screen and removes the activities above it
            // instead of stacking a new one.
            assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
            assertTrue(exam.isFinishing)
            // Leaving also ends lock-task mode.
            assertFalse(shadowOf(exam).isLockTask)
        }
    }

    @Test
    fun backIsBlocked() {
        val exam = open().get()
        // Going through the dispatcher reaches any back callback the activity registered, as a
        // real back press would.
        exam.onBackPressedDispatcher.onBackPressed()

        assertEquals("Gunakan tombol HOME untuk kembali", ShadowToast.getTextOfLatestToast())
        assertFalse(exam.isFinishing)
    }

    @Test
    @Config(instrumentedPackages = ["com.obmeria.ujiandigital"]) // so the app's wall clock is the host's
    fun countdownKeepsItsDeadlineAcrossLaunchesAndEnds() {
        // One intent is used for every launch, so each relaunch refers to the same exam.
        val intent = examIntentFromHome(link)
        open(intent).pause().stop().destroy()
        // Ten minutes pass while no exam screen exists.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))

        val relaunched = open(intent)
        idle()
        // The expected 50:00 implies a 60-minute total with 10 minutes spent. 49:59 allows for a
        // tick that has already run, and the timer text is the failure message.
        assertTrue(relaunched.get().timer(), relaunched.get().timer() in setOf("50:00", "49:59"))
        // Running the looper for 51 minutes, one more than remain, lets the count reach zero and
        // raise the time-up dialog.
        shadowOf(relaunched.get().mainLooper).idleFor(Duration.ofMinutes(51))
        assertEquals("00:00", relaunched.get().timer())
        assertEquals("Waktu Ujian Habis", latestDialog().title())
        relaunched.pause().stop().destroy()

        // Clearing the record makes sure the dialog found below comes from the third launch.
        ShadowDialog.reset()
        // A launch after the deadline shows the time-up dialog again without any waiting.
        open(intent)
        // getShownDialogs keeps every shown dialog, so any finds it even if another dialog came
        // later.
        assertTrue(ShadowDialog.getShownDialogs().any { (it as AlertDialog).title() == "Waktu Ujian Habis" })
    }

    @Test
    fun leavingTheAppWarnsOnceOnReturn() {
        val exam = open()
        // A full trip through stop and restart is what counts as leaving, and the warning appears
        // once the activity is resumed.
        exam.pause().stop().restart().start().resume()
        idle()
        assertEquals("Peringatan Ujian", latestDialog().title())

        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        // This reset means the null check below sees only dialogs raised after this point.
        ShadowAlertDialog.reset()
        // A second, shorter interruption after the warning was confirmed raises no new dialog.
        exam.pause().resume()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Leaving through the exit dialog finishes the activity, which is not a departure.
        exam.get().findViewById<View>(R.id.btnExit).performClick()
        idle()
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        exam.pause().stop().destroy()
        ShadowAlertDialog.reset()
        open()
        // The safe call allows the new launch to show no dialog at all.
        assertNotEquals("Peringatan Ujian", ShadowAlertDialog.getLatestAlertDialog()?.title())
    }

    @Test
    fun webViewStateIsSavedAndRestored() {
        val intent = examIntentFromHome(link)
        val exam = open(intent)
        // This adds a second page to the WebView history, as if the user had moved to it.
        shadowOf(exam.get().webView).pushEntryToHistory("$link?page=2")
        val state = Bundle()
        exam.saveInstanceState(state)

        // setup(state) hands the bundle to the restore path, so the restored WebView shows the
        // saved page rather than the link.
        val restored = Robolectric.buildActivity(ExamBrowserActivity::class.java, intent).setup(state).get()
        assertEquals("$link?page=2", restored.webView.url)
    }

    /**
     * This is a minimal main-frame GET with a gesture, and only the URL differs between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
