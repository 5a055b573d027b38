/*
 * Checks the history screen the way a user reaches it. Links are first entered through the home
 * screen's dialog, then the history tab on a new home screen is clicked, and the intent it starts
 * builds the history activity. Rows are read straight from the list container and compared with
 * ExamHistoryManager.getAll for the same context, so the screen and the stored list are checked
 * together. Deletion goes through its confirmation dialog before the empty state is checked.
 */
package com.obmeria.ujiandigital

import android.app.AlertDialog
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {

    /**
     * Two different accepted link shapes are used, so history holds both kinds of form URL.
     */
    private val first = "https://forms.gle/first"
    private val second = "https://docs.google.com/forms/d/second/viewform"

    /** Opens the history tab from the home screen, after opening the given links there. */
    private fun openHistory(vararg links: String): HistoryActivity {
        // Each link is opened and saved from its own home screen, and the returned intents are not
        // used.
        for (link in links) examIntentFromHome(link)
        val home = startHome().get()
        home.findViewById<View>(R.id.navHistory).performClick()
        // Building from the started intent reproduces exactly what the tab would launch.
        return Robolectric.buildActivity(HistoryActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * These are the container's direct children: one row per exam, or a single text view when the
     * list is empty.
     */
    private fun HistoryActivity.rows() = findViewById<LinearLayout>(R.id.historyContainer).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun listsSavedExamsNewestFirstOncePerUrl() {
        // first is opened again last, yet the expected order is second then first. So a repeated
        // URL adds no row and keeps its earlier place.
        val history = openHistory(first, second, first)
        val rows = history.rows()

        assertEquals(2, rows.size)
        // The top row shows this fixed title rather than the link.
        assertEquals("Ujian Google Formulir", rows[0].findViewById<TextView>(R.id.txtHistoryTitle).text)
        assertEquals(listOf(second, first), ExamHistoryManager.getAll(history).map { it.url })
        // zip pairs each row with the stored entry at the same index, so the date lines must
        // follow the stored order.
        for ((row, saved) in rows.zip(ExamHistoryManager.getAll(history))) {
            assertEquals("Dibuka ${saved.date}", row.findViewById<TextView>(R.id.txtHistoryDate).text)
        }
        assertTrue(history.findViewById<FrameLayout>(R.id.bannerContainer).getChildAt(0) is AdView)
    }

    @Test
    fun rowAndOpenButtonReopenTheExam() {
        val history = openHistory(first, second)
        val rows = history.rows()

        // Clicking the whole top row reopens the newest entry, second.
        rows[0].performClick()
        assertEquals(second, shadowOf(history).nextStartedActivity.getStringExtra("EXAM_URL"))
        // The open button on the second row reopens first in the exam screen.
        rows[1].findViewById<View>(R.id.btnHistoryOpen).performClick()
        val started = shadowOf(history).nextStartedActivity
        assertEquals(ExamBrowserActivity::class.java.name, started.component!!.className)
        assertEquals(first, started.getStringExtra("EXAM_URL"))
    }

    @Test
    fun deleteAsksThenClearsTheList() {
        val history = openHistory(first)
        history.findViewById<View>(R.id.btnHapusRiwayat).performClick()
        idle()

        assertEquals("Hapus Riwayat", latestDialog().title())
        // Nothing is removed until the positive button is pressed.
        assertEquals(1, ExamHistoryManager.getAll(history).size)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        // Once cleared, the list holds one text view with the empty message, and the delete button
        // is hidden.
        assertEquals("Belum ada ujian yang pernah dibuka.", (history.rows().single() as TextView).text)
        assertEquals(View.GONE, history.findViewById<View>(R.id.btnHapusRiwayat).visibility)
        assertEquals("Riwayat berhasil dihapus", ShadowToast.getTextOfLatestToast())
        assertTrue(ExamHistoryManager.getAll(history).isEmpty())
    }

    @Test
    fun emptyHistoryShowsEmptyText() {
        // With no links entered, the list holds only the empty message.
        val history = openHistory()

        assertEquals("Belum ada ujian yang pernah dibuka.", (history.rows().single() as TextView).text)
        assertEquals(View.GONE, history.findViewById<View>(R.id.btnHapusRiwayat).visibility)
    }
}
