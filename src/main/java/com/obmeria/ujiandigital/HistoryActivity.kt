/*
 * Lists the saved exam history as inflated rows, and tapping a row opens its URL in
 * ExamBrowserActivity. The list is rebuilt from ExamHistoryManager in onCreate, in every onResume
 * and after clearing, so it shows entries saved while this screen was in the background. A banner
 * helper is created first in onCreate and receives the resume, pause and destroy lifecycle calls.
 * Clearing asks for confirmation before all entries are deleted.
 */
package com.obmeria.ujiandigital

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.obmeria.ujiandigital.ads.BannerAdHelper

class HistoryActivity : Activity() {

    private lateinit var historyContainer: LinearLayout
    private lateinit var btnHapusRiwayat: TextView

    /**
     * Set in onCreate, and each lifecycle hook checks isInitialized before passing calls to it.
     */
    private lateinit var bannerAdHelper: BannerAdHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        val bannerContainer = findViewById<FrameLayout>(R.id.bannerContainer)
        bannerAdHelper = BannerAdHelper(this, bannerContainer).apply {
            loadBanner()
        }

        historyContainer = findViewById(R.id.historyContainer)
        btnHapusRiwayat = findViewById(R.id.btnHapusRiwayat)

        btnHapusRiwayat.setOnClickListener {
            hapusRiwayat()
        }

        tampilkanRiwayat()
    }

    override fun onResume() {
        super.onResume()
        if (this::bannerAdHelper.isInitialized) {
            bannerAdHelper.onResume()
        }
        // onResume also runs right after onCreate, so the list is built twice on launch. The
        // removeAllViews call at the start of tampilkanRiwayat stops this from adding duplicate
        // rows.
        tampilkanRiwayat()
    }

    override fun onPause() {
        if (this::bannerAdHelper.isInitialized) {
            bannerAdHelper.onPause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (this::bannerAdHelper.isInitialized) {
            bannerAdHelper.onDestroy()
        }
        super.onDestroy()
    }

    private fun tampilkanRiwayat() {
        // Clearing first makes every call a full rebuild instead of an append.
        historyContainer.removeAllViews()

        val daftarRiwayat = ExamHistoryManager.getAll(this)

        if (daftarRiwayat.isEmpty()) {
            val emptyText = TextView(this)
            emptyText.text = "Belum ada ujian yang pernah dibuka."
            emptyText.textSize = 15f
            emptyText.setTextColor(Color.GRAY)
            emptyText.gravity = Gravity.CENTER
            emptyText.setPadding(16, 60, 16, 60)
            historyContainer.addView(emptyText)
            // The clear button is hidden because there is nothing to delete.
            btnHapusRiwayat.visibility = View.GONE
            return
        }

        // The button is shown again here because an earlier empty render may have hidden it.
        btnHapusRiwayat.visibility = View.VISIBLE

        for (history in daftarRiwayat) {
            val itemView = LayoutInflater.from(this)
                .inflate(R.layout.item_history_exam, historyContainer, false)

            val tvTitle = itemView.findViewById<TextView>(R.id.txtHistoryTitle)
            val tvDate = itemView.findViewById<TextView>(R.id.txtHistoryDate)
            val btnOpen = itemView.findViewById<LinearLayout>(R.id.btnHistoryOpen)

            tvTitle.text = history.title
            tvDate.text = "Dibuka ${history.date}"

            // The whole row and its inner open button both start the same exam.
            itemView.setOnClickListener {
                bukaUjian(history.url)
            }

            btnOpen.setOnClickListener {
                bukaUjian(history.url)
            }

            historyContainer.addView(itemView)
        }
    }

    private fun bukaUjian(url: String) {
        val intent = Intent(this, ExamBrowserActivity::class.java)
        intent.putExtra("EXAM_URL", url)
        startActivity(intent)
    }

    private fun hapusRiwayat() {
        AlertDialog.Builder(this)
            .setTitle("Hapus Riwayat")
            .setMessage("Apakah semua riwayat ujian ingin dihapus?")
            .setNegativeButton("Batal", null)
            .setPositiveButton("Hapus") { _, _ ->
                ExamHistoryManager.deleteAll(this)
                // After deletion the list is redrawn, which shows the empty placeholder and hides
                // the clear button.
                tampilkanRiwayat()
                Toast.makeText(this, "Riwayat berhasil dihapus", Toast.LENGTH_SHORT).show()
            }
            .show()
    }
}
