/*
 * Stores a history of opened exam URLs as one JSON array string in private shared preferences,
 * keeping at most one entry per URL. save appends an entry with a fixed title and a timestamp,
 * getAll reads the entries back newest first, and deleteAll drops the whole key. Each method reads
 * from the preferences afresh, with nothing cached in memory.
 */
package com.obmeria.ujiandigital

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

object ExamHistoryManager {

    private const val PREF_NAME = "ujian_digital_pintar"
    private const val KEY_HISTORY = "exam_history"

    fun save(context: Context, url: String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        // A missing key falls back to "[]", so the first save starts from an empty array.
        val jsonArray = JSONArray(prefs.getString(KEY_HISTORY, "[]"))

        var alreadyExists = false

        for (i in 0 until jsonArray.length()) {
            val item = jsonArray.getJSONObject(i)

            if (item.optString("url") == url) {
                alreadyExists = true
                break
            }
        }

        // A URL already stored is not written again, so its date stays the one from its first
        // save.
        if (alreadyExists) return

        // New entries go at the end of the array, which is why getAll walks it backwards to list
        // the newest first.
        val item = JSONObject()
        item.put("title", "Ujian Google Formulir")
        item.put("url", url)
        item.put(
            "date",
            SimpleDateFormat("dd MMM yyyy, HH:mm", Locale("id", "ID")).format(Date())
        )

        jsonArray.put(item)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getAll that follows sees the new entry.
        prefs.edit().putString(KEY_HISTORY, jsonArray.toString()).apply()
    }

    fun getAll(context: Context): List<ExamHistory> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val jsonArray = JSONArray(prefs.getString(KEY_HISTORY, "[]"))
        val list = mutableListOf<ExamHistory>()

        // Newest entries first
        for (i in jsonArray.length() - 1 downTo 0) {
            val item = jsonArray.getJSONObject(i)
            list.add(
                ExamHistory(
                    title = item.optString("title", "Ujian Google Formulir"),
                    url = item.optString("url"),
                    date = item.optString("date")
                )
            )
        }

        return list
    }

    /**
     * Removing the key makes later reads fall back to the empty array default.
     */
    fun deleteAll(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_HISTORY)
            .apply()
    }
}
