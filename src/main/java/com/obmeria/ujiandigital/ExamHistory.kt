/*
 * Holds one exam entry's title, link and date as plain strings.
 */
package com.obmeria.ujiandigital

data class ExamHistory(

    val title: String,

    val url: String,

    val date: String
)
