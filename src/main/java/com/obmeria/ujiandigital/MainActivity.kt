/*
 * Home screen that gets a Google Form exam link from a QR scan or a typed link, confirms it and
 * opens it in ExamBrowserActivity with the link, mapel, kelas and duration passed as extras.
 * Scanned text goes from onActivityResult through parseQrContent to a confirmation dialog, and
 * typed links are checked with isGoogleFormUrl. An accepted exam is saved to shared preferences
 * and copied into the last* fields, which the continue button reuses. The window is marked secure,
 * and a banner helper follows the activity's resume, pause and destroy calls.
 */
package com.obmeria.ujiandigital

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.zxing.integration.android.IntentIntegrator
import com.obmeria.ujiandigital.ads.BannerAdHelper

import java.util.Locale

import org.json.JSONObject

class MainActivity : Activity() {

    private lateinit var btnScanQr: ImageView
    private lateinit var btnInputLink: Button
    private lateinit var btnLanjutUjian: Button
    private lateinit var btnUjianGuru: Button
    private lateinit var txtUjianTerakhir: TextView
    private lateinit var navHome: LinearLayout
    private lateinit var navHistory: LinearLayout
    private lateinit var txtNavHome: TextView
    private lateinit var txtNavHistory: TextView

    /**
     * Created in onCreate, so the lifecycle methods call it with ?. to allow for it not being set
     * yet.
     */
    private var bannerAdHelper: BannerAdHelper? = null

    /**
     * Lazy because a plain initializer would run during construction, before the activity has a
     * context to open preferences from; the first real use is tampilkanUjianTerakhir at the end of
     * onCreate.
     */
    private val prefs by lazy {
        getSharedPreferences("ujian_digital_pintar", MODE_PRIVATE)
    }

    /**
     * These fields copy the stored last exam. tampilkanUjianTerakhir reloads them, and
     * simpanUjianTerakhir writes them.
     */
    private var lastExamUrl: String = ""
    private var lastMapel: String = ""
    private var lastKelas: String = ""
    private var lastDurasiMenit: Int = 60

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before setContentView so the screen is already secure when it first draws; the
        // system then blocks screenshots and screen recording of this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        setContentView(R.layout.activity_main)

        btnScanQr = findViewById(R.id.btnScanQr)
        btnInputLink = findViewById(R.id.btnInputLink)
        btnLanjutUjian = findViewById(R.id.btnLanjutUjian)
        btnUjianGuru = findViewById(R.id.btnUjianGuru)
        txtUjianTerakhir = findViewById(R.id.txtUjianTerakhir)

        navHome = findViewById(R.id.navHome)
        navHistory = findViewById(R.id.navHistory)
        txtNavHome = findViewById(R.id.txtNavHome)
        txtNavHistory = findViewById(R.id.txtNavHistory)

        btnScanQr.setOnClickListener { mulaiScanQr() }
        btnInputLink.setOnClickListener { tampilkanDialogInputLink() }

        btnLanjutUjian.setOnClickListener {
            // The stored URL is checked again because any non-empty saved value makes the button
            // visible, and only a valid form link should open.
            if (isGoogleFormUrl(lastExamUrl)) {
                bukaUjian(
                    ExamQrData(
                        link = lastExamUrl,
                        mapel = lastMapel,
                        kelas = lastKelas,
                        durasiMenit = lastDurasiMenit
                    )
                )
            }
        }

        btnUjianGuru.setOnClickListener { tampilkanInfoUjianGuru() }

        val bannerContainer = findViewById<FrameLayout>(R.id.bannerContainer)
        bannerAdHelper = BannerAdHelper(
            this,
            bannerContainer
        )
        bannerAdHelper?.loadBanner()

        navHome.setOnClickListener { pilihNavigasiHome() }

        navHistory.setOnClickListener {
            val intent = Intent(
                this,
                HistoryActivity::class.java
            )

            startActivity(intent)
        }

        // Loads the saved exam once at startup, so the continue button is shown or hidden before
        // the user acts.
        tampilkanUjianTerakhir()
    }

    override fun onResume() {
        super.onResume()
        bannerAdHelper?.onResume()
    }

    override fun onPause() {
        bannerAdHelper?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        bannerAdHelper?.onDestroy()
        super.onDestroy()
    }

    /**
     * The selected tab gets the accent colour and bold text, and the other tab gets grey normal
     * text; pilihNavigasiHistory does the reverse.
     */
    private fun pilihNavigasiHome() {
        txtNavHome.setTextColor(Color.parseColor("#6739FF"))
        txtNavHome.setTypeface(null, Typeface.BOLD)
        txtNavHistory.setTextColor(Color.parseColor("#606775"))
        txtNavHistory.setTypeface(null, Typeface.NORMAL)
    }

    private fun pilihNavigasiHistory() {
        txtNavHome.setTextColor(Color.parseColor("#606775"))
        txtNavHome.setTypeface(null, Typeface.NORMAL)
        txtNavHistory.setTextColor(Color.parseColor("#6739FF"))
        txtNavHistory.setTypeface(null, Typeface.BOLD)
    }

    /**
     * The scan is limited to QR codes on camera 0 and locked to portrait through
     * PortraitCaptureActivity. The result comes back through onActivityResult.
     */
    private fun mulaiScanQr() {
        val integrator = IntentIntegrator(this)
        integrator.setDesiredBarcodeFormats("QR_CODE")
        integrator.setPrompt("Arahkan kamera ke QR Code ujian")
        integrator.setCameraId(0)
        integrator.setBeepEnabled(true)
        integrator.setOrientationLocked(true)
        integrator.setBarcodeImageEnabled(false)
        integrator.setCaptureActivity(PortraitCaptureActivity::class.java)
        integrator.initiateScan()
    }

    @Deprecated("Deprecated Android inherited API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for request codes that do not belong to the scanner, so
        // those are passed to super.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            val scannedContent = result.contents
            // Empty contents mean the user backed out of the scanner without reading a code.
            if (scannedContent.isNullOrBlank()) { Toast.makeText(this, "Scan dibatalkan", Toast.LENGTH_SHORT).show(); return }
            // A bare form link is accepted as it is. Otherwise the text must be a JSON object
            // whose type (default "ujian") matches, whose link or url is a form link, and whose
            // durasi or duration (default 60) is 1..600. For example, a JSON object with a
            // forms.gle link and durasi 0 gives null. Bad JSON also gives null.
            val examData = parseQrContent(scannedContent)
            if (examData != null) { tampilkanKonfirmasiUjian(examData) } else { Toast.makeText(this, "QR Code tidak valid. Pastikan berisi link Google Form dan informasi ujian.", Toast.LENGTH_LONG).show() }
        } else { super.onActivityResult(requestCode, resultCode, data) }
    }

    // Accepts either a bare Google Form link or a JSON object with the exam details
    private fun parseQrContent(content: String): ExamQrData? { val raw = content.trim(); if (isGoogleFormUrl(raw)) return ExamQrData(link = raw); return runCatching { val json = JSONObject(raw); if (!json.optString("type", "ujian").equals("ujian", ignoreCase = true)) return null; val link = json.optString("link", json.optString("url", "")).trim(); val mapel = json.optString("mapel", json.optString("mata_pelajaran", "")).trim(); val kelas = json.optString("kelas", "").trim(); val durasi = json.optInt("durasi", json.optInt("duration", 60)); if (!isGoogleFormUrl(link) || durasi !in 1..600) return null; ExamQrData(link = link, mapel = mapel, kelas = kelas, durasiMenit = durasi) }.getOrNull() }

    private fun tampilkanKonfirmasiUjian(exam: ExamQrData) {
        // Blank mapel or kelas lines are left out. For example, a bare link gives only a duration
        // line and the WebView note.
        val info = buildString {
            if (exam.mapel.isNotBlank()) append("Mata pelajaran: ${exam.mapel}\n")
            if (exam.kelas.isNotBlank()) append("Kelas: ${exam.kelas}\n")
            append("Durasi: ${exam.durasiMenit} menit\n\n")
            append("Link ujian akan dibuka melalui WebView.")
        }

        // Only the positive button saves and opens the exam. Saving comes first, so the continue
        // button is already updated when the user returns.
        AlertDialog.Builder(this)
            .setTitle("Informasi Ujian")
            .setMessage(info)
            .setNegativeButton("Batal", null)
            .setPositiveButton("Mulai Ujian") { _, _ ->
                simpanUjianTerakhir(exam)
                bukaUjian(exam)
            }
            .show()
    }

    private fun isGoogleFormUrl(link: String): Boolean { return runCatching { val uri = Uri.parse(link); val host = uri.host?.lowercase(Locale.ROOT).orEmpty(); uri.scheme == "https" && (host == "forms.gle" || (host == "docs.google.com" && uri.path?.startsWith("/forms/") == true)) }.getOrDefault(false) }
    /**
     * apply() writes to disk later but updates the in-memory preferences at once, so the reload in
     * tampilkanUjianTerakhir reads the new values.
     */
    private fun simpanUjianTerakhir(exam: ExamQrData) { prefs.edit().putString("last_exam_url", exam.link).putString("last_exam_mapel", exam.mapel).putString("last_exam_kelas", exam.kelas).putInt("last_exam_durasi", exam.durasiMenit).apply(); lastExamUrl = exam.link; lastMapel = exam.mapel; lastKelas = exam.kelas; lastDurasiMenit = exam.durasiMenit; tampilkanUjianTerakhir() }
    /**
     * A stored duration is clamped, so 0 becomes 1 and 900 becomes 600; a missing one becomes 60.
     * The button shows only for a non-empty URL.
     */
    private fun tampilkanUjianTerakhir() { lastExamUrl = prefs.getString("last_exam_url", "") ?: ""; lastMapel = prefs.getString("last_exam_mapel", "") ?: ""; lastKelas = prefs.getString("last_exam_kelas", "") ?: ""; lastDurasiMenit = prefs.getInt("last_exam_durasi", 60).coerceIn(1, 600); if (lastExamUrl.isNotEmpty()) { txtUjianTerakhir.text = "Link Google Formulir tersimpan"; btnLanjutUjian.visibility = View.VISIBLE } else { txtUjianTerakhir.text = "Belum ada ujian yang dibuka"; btnLanjutUjian.visibility = View.GONE } }

    private fun bukaUjian(exam: ExamQrData) {
        // The link is sent to ExamHistoryManager.save on every open, including reopening through
        // the continue button.
        ExamHistoryManager.save(this, exam.link)
        val intent = Intent(this, ExamBrowserActivity::class.java)
        intent.putExtra("EXAM_URL", exam.link)
        intent.putExtra("EXAM_MAPEL", exam.mapel)
        intent.putExtra("EXAM_KELAS", exam.kelas)
        intent.putExtra("EXAM_DURATION_MINUTES", exam.durasiMenit)
        startActivity(intent)
    }

    /**
     * The positive listener is set in onShowListener to replace AlertDialog's automatic dismiss.
     * An invalid link then shows an error and keeps the dialog open, and only a valid link saves,
     * opens and dismisses.
     */
    private fun tampilkanDialogInputLink() { val input = EditText(this); input.hint = "https://forms.gle/..."; input.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_URI; input.setSingleLine(true); val container = LinearLayout(this); container.orientation = LinearLayout.VERTICAL; container.setPadding(48, 16, 48, 8); container.addView(input, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); val dialog = AlertDialog.Builder(this).setTitle("Masukkan Link Ujian").setMessage("Tempel link Google Formulir dari guru.").setView(container).setNegativeButton("Batal", null).setPositiveButton("Buka Ujian", null).create(); dialog.setOnShowListener { dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { val link = input.text.toString().trim(); if (isGoogleFormUrl(link)) { val exam = ExamQrData(link = link); simpanUjianTerakhir(exam); bukaUjian(exam); dialog.dismiss() } else { input.error = "Link Google Formulir tidak valid" } } }; dialog.show() }
    private fun tampilkanInfoUjianGuru() { AlertDialog.Builder(this).setTitle("Ujian dari Guru").setMessage("Fitur ujian yang dibuat langsung oleh guru akan segera hadir.\n\nUntuk saat ini, silakan gunakan Scan QR Code atau Masukkan Link Ujian.").setPositiveButton("Mengerti", null).show() }
}
