/*
 * Runs a locked-down exam session that shows one Google Forms exam in a WebView and counts down to
 * a stored deadline. onCreate reads the exam extras and rejects links that are not Google Forms.
 * It then sets up the WebView, buttons and back handling, requests screen pinning, loads or
 * restores the page and starts the timer. The deadline is kept in shared preferences under a key
 * built from the exam's identity, so reopening the same exam resumes the same countdown. onStop
 * pauses the timer and records a pending leave flag, which onResume turns into a warning before it
 * restarts the countdown.
 */
package com.obmeria.ujiandigital

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import java.util.Locale

class ExamBrowserActivity : ComponentActivity() {

    private lateinit var webView: WebView

    private lateinit var progressBar: ProgressBar

    private lateinit var txtError: TextView

    private lateinit var btnHome: Button

    private lateinit var btnRefresh: Button

    private lateinit var btnExit: Button

    internal lateinit var txtTimer: TextView

    internal lateinit var timerProgress: ProgressBar



    /**
     * Running countdown. It is null while paused by onStop, after it is cancelled on exit, or
     * before it starts, and onResume checks for null before restarting it.
     */
    private var examTimer: CountDownTimer? = null

    /**
     * Absolute end time in epoch milliseconds. A value of 0 means no deadline has been loaded or
     * created yet, so onResume will not start a timer.
     */
    private var examDeadline: Long = 0L

    /**
     * Set once the time-up dialog has been shown, so later resumes neither start a new countdown
     * nor show the dialog again.
     */
    private var examTimeUpShown = false

    private var examUrl: String = ""

    private var examMapel: String = ""

    private var examKelas: String = ""

    private var examDurationMinutes: Int = 60

    /**
     * Full exam length in milliseconds, recomputed from examDurationMinutes in onCreate. It sizes
     * the progress bar and any newly created deadline.
     */
    private var examDuration: Long = 60 * 60 * 1000L



    private val examPrefs by lazy {

        getSharedPreferences("ujian_digital_pintar", MODE_PRIVATE)

    }



    /**
     * Builds the preferences key for the saved deadline from the URL, subject, class and duration.
     * Opening the same exam again finds its earlier deadline. Changing any of the four, for
     * example 60 to 90 minutes, gives a new key and therefore a fresh full-length deadline.
     */
    private fun getDeadlineKey(): String {

        val identity = "$examUrl|$examMapel|$examKelas|$examDurationMinutes"

        return "deadline_${identity.hashCode()}"

    }



    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)



        // FLAG_SECURE makes the system block screenshots and screen recording of this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )



        setContentView(R.layout.activity_exam_browser)



        webView = findViewById(R.id.examWebView)

        progressBar = findViewById(R.id.loadingProgress)

        txtError = findViewById(R.id.txtError)

        btnHome = findViewById(R.id.btnHome)

        btnRefresh = findViewById(R.id.btnRefresh)

        btnExit = findViewById(R.id.btnExit)

        txtTimer = findViewById(R.id.txtTimer)

        timerProgress = findViewById(R.id.timerProgress)



        examUrl = intent.getStringExtra("EXAM_URL").orEmpty()

        examMapel = intent.getStringExtra("EXAM_MAPEL").orEmpty()

        examKelas = intent.getStringExtra("EXAM_KELAS").orEmpty()



        // A missing extra gives 60 minutes, and values are clamped, so 0 becomes 1 and 900 becomes
        // 600.
        examDurationMinutes = intent.getIntExtra("EXAM_DURATION_MINUTES", 60)
            .coerceIn(1, 600)

        examDuration = examDurationMinutes * 60L * 1000L



        // The error view replaces the WebView, and the early return skips WebView setup, pinning
        // and the timer. examDeadline stays 0, so onResume never starts a countdown.
        if (!isGoogleFormUrl(examUrl)) {

            tampilkanError("Link ujian tidak valid")
            return
        }



        setupWebView()

        setupButtons()

        setupBackNavigation()

        aktifkanScreenPinning()



        // After recreation, the WebView history is restored from the bundle written in
        // onSaveInstanceState. A null result means nothing was restored, so the exam URL is loaded
        // fresh.
        if (savedInstanceState != null) {

            val restored = webView.restoreState(savedInstanceState)
            if (restored == null) webView.loadUrl(examUrl)

        } else {

            webView.loadUrl(examUrl)
        }



        // Started last, after the page load is requested. Because examTimer is then non-null, the
        // onResume that follows does not start a second countdown.
        mulaiTimerUjian()
    }



    /**
     * Enables JavaScript and DOM storage for the loaded pages and turns off zooming. It also
     * installs a client that toggles the progress and error views on each page load and limits
     * where navigation may go.
     */
    private fun setupWebView() {

        val settings = webView.settings

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false



        webView.webChromeClient = WebChromeClient()



        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                progressBar.visibility = View.VISIBLE
                txtError.visibility = View.GONE
            }

            override fun onPageFinished(view: WebView?, url: String?) {

                progressBar.visibility = View.GONE
            }



            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {

                val url = request?.url?.toString().orEmpty()



                // Returning false lets the WebView load any https link in place, not only Google
                // Forms pages. Any other scheme, such as http or mailto, is cancelled by returning
                // true and announced with a toast.
                return if (url.startsWith("https://")) {

                    false
                } else {

                    Toast.makeText(

                        this@ExamBrowserActivity,

                        "Navigasi tidak diizinkan",

                        Toast.LENGTH_SHORT

                    ).show()



                    true
                }
            }
        }
    }



    private fun setupButtons() {

        // Reload asks for confirmation first because reloading the form page may discard unsaved
        // answers.
        btnRefresh.setOnClickListener {

            AlertDialog.Builder(this)

                .setTitle("Muat Ulang Ujian?")

                .setMessage("Jawaban yang belum tersimpan mungkin hilang jika halaman dimuat ulang.")

                .setNegativeButton("Batal", null)

                .setPositiveButton("Refresh") { _, _ ->

                    webView.reload()
                }

                .show()
        }



        btnHome.setOnClickListener {

            konfirmasiKembaliKeHome()
        }



        btnExit.setOnClickListener {

            konfirmasiKembaliKeHome()
        }
    }



    /**
     * Only the positive button leaves the exam: it cancels the timer, ends lock task mode and
     * opens MainActivity with CLEAR_TOP and NEW_TASK. The dialog cannot be dismissed by tapping
     * outside it or pressing back.
     */
    private fun konfirmasiKembaliKeHome() {

        AlertDialog.Builder(this)

            .setTitle("Keluar dari Ujian?")

            .setMessage(
                "Apakah kamu yakin ingin kembali ke halaman utama?\n\n" +
                "Mode Screen Pinning akan dihentikan."
            )

            .setCancelable(false)

            .setNegativeButton("Batal", null)

            .setPositiveButton("Keluar Ujian") { _, _ ->

                examTimer?.cancel()
                examTimer = null

                // A failure here is only logged, so the user still reaches the home screen.
                try {

                    stopLockTask()

                } catch (e: Exception) {

                    e.printStackTrace()
                }

                val intent = Intent(
                    this,
                    MainActivity::class.java
                )

                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )

                startActivity(intent)

                // finish() makes isFinishing true in onStop, so leaving this way is not recorded
                // as a leave violation.
                finish()
            }

            .show()
    }



    /**
     * Consumes every back press with a toast, so back never pops the page history or closes the
     * activity. The Home and Exit buttons are the only way out.
     */
    private fun setupBackNavigation() {

        onBackPressedDispatcher.addCallback(

            this,

            object : OnBackPressedCallback(true) {

                override fun handleOnBackPressed() {

                    Toast.makeText(

                        this@ExamBrowserActivity,

                        "Gunakan tombol HOME untuk kembali",

                        Toast.LENGTH_SHORT

                    ).show()
                }

            }

        )
    }

    /**
     * Reuses a stored deadline when one exists. Otherwise it sets the deadline to now plus the
     * full duration and saves it with apply(), so the countdown survives the activity being closed
     * and reopened.
     */
    private fun mulaiTimerUjian() {

        examDeadline = examPrefs.getLong(getDeadlineKey(), 0L)



        if (examDeadline == 0L) {

            examDeadline = System.currentTimeMillis() + examDuration

            examPrefs.edit()
                .putLong(getDeadlineKey(), examDeadline)
                .apply()
        }

        jalankanHitungMundur()
    }

    /**
     * Recomputes the remaining time from the wall clock on each call, so time spent stopped still
     * counts. For example, 90,500 ms left gives a first tick of 90 seconds, shown as 01:30,
     * against a 60-minute bar max of 3600.
     */
    private fun jalankanHitungMundur() {

        examTimer?.cancel()

        examTimer = null



        val sisaWaktu = examDeadline - System.currentTimeMillis()



        // The deadline has already passed, for example after reopening a finished exam, so the
        // timer shows zero and the time-up dialog appears without starting a countdown.
        if (sisaWaktu <= 0L) {

            txtTimer.text = "00:00"
            timerProgress.progress = 0
            tampilkanWaktuHabis()
            return
        }

        // The bar max is always the full duration, so a resumed exam starts with the bar partly
        // empty.
        timerProgress.max = (examDuration / 1000L).toInt()



        examTimer = object : CountDownTimer(sisaWaktu, 1000L) {

            override fun onTick(millisUntilFinished: Long) {

                val totalSeconds = millisUntilFinished / 1000L

                val minutes = totalSeconds / 60

                val seconds = totalSeconds % 60

                txtTimer.text = String.format(
                    Locale.getDefault(),
                    "%02d:%02d",
                    minutes,
                    seconds
                )
                timerProgress.progress = totalSeconds.toInt()
            }



            override fun onFinish() {

                txtTimer.text = "00:00"
                timerProgress.progress = 0

                tampilkanWaktuHabis()
            }

        }.start()
    }

    /**
     * Marks the exam as timed out, then shows a notice that cannot be cancelled. The page stays
     * open so the form can still be submitted.
     */
    private fun tampilkanWaktuHabis() {

        examTimeUpShown = true

        AlertDialog.Builder(this)

            .setTitle("Waktu Ujian Habis")

            .setMessage(
                "Waktu ujian telah berakhir. Silakan periksa dan kirim jawaban melalui Google Formulir jika masih memungkinkan."
            )

            .setCancelable(false)

            .setPositiveButton("Mengerti", null)

            .show()
    }



    /**
     * Records a leave flag in preferences and stops the countdown. The deadline itself is
     * unchanged, so onResume can recompute the remaining time.
     */
    override fun onStop() {

        super.onStop()



        // Hanya tandai pelanggaran jika activity tidak sedang ditutup lewat finish() atau dibuat
        // ulang karena perubahan konfigurasi (misalnya layar diputar)

        if (!isFinishing && !isChangingConfigurations) {

            examPrefs.edit()
                .putBoolean("exam_left_pending", true)
                .apply()
        }



        examTimer?.cancel()

        examTimer = null
    }



    /**
     * Requests lock task mode. If the call throws, the exam continues unpinned and the user is
     * told so by a long toast.
     */
    private fun aktifkanScreenPinning() {

        try {

            startLockTask()

        } catch (e: Exception) {

            Toast.makeText(

                this,

                "Screen Pinning tidak dapat diaktifkan. Periksa pengaturan HP.",

                Toast.LENGTH_LONG

            ).show()
        }
    }



    /**
     * True only for user-started screen pinning. LOCK_TASK_MODE_LOCKED, which is used for
     * device-owner lock task mode, returns false.
     */
    private fun cekScreenPinning(): Boolean {

        val activityManager =

            getSystemService(ACTIVITY_SERVICE) as ActivityManager



        return activityManager.lockTaskModeState ==

                ActivityManager.LOCK_TASK_MODE_PINNED
    }



    /**
     * The flag lives in shared preferences, so a flag set before the activity or process ended is
     * also shown on the next resume. It is cleared before the dialog appears, so each leave
     * produces one warning.
     */
    override fun onResume() {

        super.onResume()



        val pendingWarning = examPrefs.getBoolean(
            "exam_left_pending",
            false
        )



        if (pendingWarning) {

            examPrefs.edit()
                .putBoolean("exam_left_pending", false)
                .apply()



            tampilkanPeringatanKeluar()
        }

        // Jalankan lagi timer yang dihentikan di onStop, kecuali waktu habis sudah ditampilkan

        if (examDeadline > 0L && examTimer == null && examUrl.isNotEmpty() && !examTimeUpShown) {

            jalankanHitungMundur()
        }
    }

    private fun tampilkanPeringatanKeluar() {

        AlertDialog.Builder(this)

            .setTitle("Peringatan Ujian")

            .setMessage(
                "Aplikasi ujian sempat ditinggalkan. Silakan kembali mengerjakan ujian."
            )

            .setCancelable(false)

            .setPositiveButton(
                "Lanjutkan Ujian",
                null
            )

            .show()
    }



    private fun isGoogleFormUrl(url: String): Boolean {

        return try {

            val uri = Uri.parse(url)

            val host = uri.host?.lowercase().orEmpty()



            uri.scheme == "https" &&

                    (

                            host == "forms.gle" ||

                                    (

                                            host == "docs.google.com" &&

                                                    uri.path?.startsWith("/forms/") == true

                                            )

                            )

        } catch (e: Exception) {

            false
        }
    }





    /**
     * Shows a toast when the screen is pinned. Otherwise it opens a dialog whose Aktifkan button
     * requests pinning again.
     */
    private fun tampilkanStatusPinning() {

        if (cekScreenPinning()) {

            Toast.makeText(

                this,

                "Mode ujian terkunci aktif",

                Toast.LENGTH_SHORT

            ).show()

        } else {

            AlertDialog.Builder(this)

                .setTitle("Screen Pinning Belum Aktif")

                .setMessage(
                    "Aplikasi belum terkunci. Silakan aktifkan Screen Pinning sebelum melanjutkan ujian."
                )

                .setPositiveButton("Aktifkan") { _, _ ->

                    aktifkanScreenPinning()
                }

                .setNegativeButton("Batal", null)

                .show()
        }
    }



    /**
     * Hides the WebView and the loading bar and shows the message in their place.
     */
    private fun tampilkanError(pesan: String) {

        webView.visibility = View.GONE

        progressBar.visibility = View.GONE

        txtError.text = pesan

        txtError.visibility = View.VISIBLE
    }



    /**
     * Writes the WebView state into the same bundle that onCreate later passes to restoreState.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        webView.saveState(outState)

        super.onSaveInstanceState(outState)
    }



    /**
     * Cancels the countdown, then stops and destroys the WebView before the activity is torn down.
     */
    override fun onDestroy() {

        examTimer?.cancel()

        examTimer = null

        webView.stopLoading()

        webView.destroy()

        super.onDestroy()
    }
}
