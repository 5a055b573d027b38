/*
 * Covers the home screen: typed links and their rules, continuing the last exam, the teacher info
 * dialog, the bottom navigation and QR scanning. Each test starts from startHome and checks the
 * next started intent, the latest dialog or the latest toast. Scans are driven by clicking the
 * scan button, taking the request the activity started for a result, and handing back a result
 * intent that carries SCAN_RESULT, which is the path the scanner's answer takes. A scanned exam
 * starts only after the positive button on its info dialog is pressed.
 */
package com.obmeria.ujiandigital

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val formLink = "https://forms.gle/abc123"

    @Test
    fun startShowsEmptyHomeWithBanner() {
        // The application created is the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val home = startHome().get()

        assertEquals("Belum ada ujian yang dibuka", home.findViewById<TextView>(R.id.txtUjianTerakhir).text)
        // With no exam opened yet, the continue button is hidden.
        assertEquals(View.GONE, home.findViewById<View>(R.id.btnLanjutUjian).visibility)
        assertTrue(home.findViewById<FrameLayout>(R.id.bannerContainer).getChildAt(0) is AdView)
    }

    @Test
    fun invalidLinkKeepsDialogOpenWithError() {
        val home = startHome().get()
        // An http link is refused: the dialog stays open and the field carries the error.
        val dialog = home.enterLink("http://forms.gle/abc123")

        assertTrue(dialog.isShowing)
        assertEquals("Masukkan Link Ujian", dialog.title())
        // The error sits on the first EditText in the dialog, the field the link was typed into.
        assertEquals("Link Google Formulir tidak valid", dialog.window!!.decorView.first(EditText::class.java)!!.error)
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }

    @Test
    fun validLinkIsSavedAndOpensExam() {
        val home = startHome().get()
        // Surrounding spaces are trimmed, and both the started intent and history hold the bare
        // link.
        val dialog = home.enterLink(" $formLink ")

        assertFalse(dialog.isShowing)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(ExamBrowserActivity::class.java.name, started.component!!.className)
        assertEquals(formLink, started.getStringExtra("EXAM_URL"))
        assertEquals(listOf(formLink), ExamHistoryManager.getAll(home).map { it.url })
        // After a save, the home card shows the saved-link text instead of the empty one.
        assertEquals("Link Google Formulir tersimpan", home.findViewById<TextView>(R.id.txtUjianTerakhir).text)
    }

    @Test
    fun linkRulesAcceptOnlyHttpsFormLinks() {
        val accepted = listOf("https://forms.gle/x", "https://docs.google.com/forms/d/e/x/viewform")
        // The refused cases are the wrong scheme, a non-form path on an accepted host, a /forms
        // path on another host, no scheme, and empty input.
        val refused = listOf("http://forms.gle/x", "https://docs.google.com/document/d/x", "https://evil.com/forms/x", "forms.gle/x", "")
        for (link in accepted + refused) {
            val home = startHome().get()
            home.enterLink(link)
            // The link is the failure message, and any started activity counts as acceptance.
            assertEquals(link, link in accepted, shadowOf(home).nextStartedActivity != null)
        }
    }

    @Test
    fun continueReopensSavedExamWithItsDetails() {
        val first = startHome().get()
        // This code uses the short JSON keys. Confirming its info dialog starts the exam and saves
        // it with subject, class and duration.
        scan(first, Activity.RESULT_OK, """{"link":"$formLink","mapel":"Fisika","kelas":"XI","durasi":45}""")
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)

        // A new home screen reads the saved exam and shows the continue button.
        val home = startHome().get()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnLanjutUjian).visibility)
        home.findViewById<View>(R.id.btnLanjutUjian).performClick()

        val started = shadowOf(home).nextStartedActivity
        assertEquals(formLink, started.getStringExtra("EXAM_URL"))
        assertEquals("Fisika", started.getStringExtra("EXAM_MAPEL"))
        assertEquals("XI", started.getStringExtra("EXAM_KELAS"))
        // The 45 from the scanned code survives the save and comes back as the duration extra.
        assertEquals(45, started.getIntExtra("EXAM_DURATION_MINUTES", 0))
    }

    @Test
    fun teacherExamsShowInfoDialog() {
        val home = startHome().get()
        home.findViewById<View>(R.id.btnUjianGuru).performClick()
        idle()

        assertEquals("Ujian dari Guru", latestDialog().title())
    }

    @Test
    fun navigationRecoloursHomeAndOpensHistory() {
        val home = startHome().get()
        val tabs = listOf(R.id.txtNavHome, R.id.txtNavHistory).map { home.findViewById<TextView>(it) }
        tabs.forEach { it.setTextColor(Color.BLACK) }

        home.findViewById<View>(R.id.navHome).performClick()
        // The click must set both colours, since both were reset to black first: the accent for
        // home and the muted one for history.
        assertEquals(listOf(Color.parseColor("#6739FF"), Color.parseColor("#606775")), tabs.map { it.currentTextColor })

        home.findViewById<View>(R.id.navHistory).performClick()
        assertEquals(HistoryActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    // QR scanning: the camera is a device, so the scanner's result comes back as the host delivers it.

    @Test
    fun scanOpensPortraitCaptureScreenForQrCodes() {
        val home = startHome().get()
        home.findViewById<View>(R.id.btnScanQr).performClick()
        // The scan starts for a result, so the request comes from the pending-result queue rather
        // than nextStartedActivity.
        val request = shadowOf(home).nextStartedActivityForResult

        assertEquals(PortraitCaptureActivity::class.java.name, request.intent.component!!.className)
        assertEquals("QR_CODE", request.intent.getStringExtra("SCAN_FORMATS"))
        // Camera permission is granted before the capture screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(PortraitCaptureActivity::class.java, request.intent).setup().get()
        // The library's scanner view from the capture layout must be shown.
        assertTrue(scanner.findViewById<View>(com.google.zxing.client.android.R.id.zxing_barcode_scanner).isShown)
    }

    @Test
    fun scannedLinkOrJsonShowsExamInfoThenStartsExam() {
        val home = startHome().get()
        // A plain scanned link gets 60 minutes in the info dialog.
        scan(home, Activity.RESULT_OK, formLink)
        assertEquals("Informasi Ujian", latestDialog().title())
        assertTrue(shadowOf(latestDialog()).message.contains("Durasi: 60 menit"))

        val json = startHome().get()
        // Long-form keys with type ujian are also accepted, giving subject, class and a 90-minute
        // duration.
        scan(json, Activity.RESULT_OK, """{"type":"ujian","url":"$formLink","mata_pelajaran":"Biologi","kelas":"X","duration":90}""")
        val message = shadowOf(latestDialog()).message.toString()
        // The message starts with the subject, class and duration lines in that order.
        assertTrue(message, message.startsWith("Mata pelajaran: Biologi\nKelas: X\nDurasi: 90 menit"))
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)

        val started = shadowOf(json).nextStartedActivity
        assertEquals(formLink, started.getStringExtra("EXAM_URL"))
        assertEquals("Biologi", started.getStringExtra("EXAM_MAPEL"))
        assertEquals(90, started.getIntExtra("EXAM_DURATION_MINUTES", 0))
    }

    @Test
    fun cancelledScanSaysSo() {
        // A cancelled scan sends back no data intent.
        scan(startHome().get(), Activity.RESULT_CANCELED, null)
        assertEquals("Scan dibatalkan", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun invalidQrContentIsRefused() {
        // These are refused: plain text, a link off the form hosts, durations of 601 and 0 (while
        // 45, 60 and 90 pass), and a type other than ujian.
        val invalid = listOf(
            "bukan link",
            """{"link":"https://example.com/forms/x","durasi":30}""",
            """{"link":"$formLink","durasi":601}""",
            """{"link":"$formLink","durasi":0}""",
            """{"type":"absen","link":"$formLink"}"""
        )
        for (content in invalid) {
            // Each case is reset so it reads its own toast.
            ShadowToast.reset()
            scan(startHome().get(), Activity.RESULT_OK, content)
            // Every refusal toast shares this prefix, and the scanned content is the failure
            // message.
            assertTrue(content, ShadowToast.getTextOfLatestToast().startsWith("QR Code tidak valid"))
        }
    }

    /**
     * Null contents send no data intent, which the cancelled case needs.
     */
    private fun scan(home: MainActivity, resultCode: Int, contents: String?) {
        home.findViewById<View>(R.id.btnScanQr).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        // receiveResult delivers the result for this request to the activity's result handling.
        shadowOf(home).receiveResult(request.intent, resultCode, contents?.let { Intent().putExtra("SCAN_RESULT", it) })
        idle()
    }
}
