/*
 * Holds an exam link plus mapel, kelas and durasiMenit values, which default to empty strings and
 * 60.
 */
package com.obmeria.ujiandigital

data class ExamQrData(
    val link: String,
    val mapel: String = "",
    val kelas: String = "",
    val durasiMenit: Int = 60
)
