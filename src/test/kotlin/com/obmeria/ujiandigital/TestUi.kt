package com.obmeria.ujiandigital

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun startHome(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

fun AlertDialog.title(): String = shadowOf(this).title.toString()

fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    idle()
}

/** The first view of the given type in the tree, depth first. */
fun <T : View> View.first(type: Class<T>): T? {
    if (type.isInstance(this)) return type.cast(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).first(type)?.let { return it }
    return null
}

/** Types a link into the home screen's link dialog and presses "Buka Ujian". */
fun MainActivity.enterLink(link: String): AlertDialog {
    findViewById<View>(R.id.btnInputLink).performClick()
    idle()
    val dialog = latestDialog()
    dialog.window!!.decorView.first(EditText::class.java)!!.setText(link)
    dialog.press(AlertDialog.BUTTON_POSITIVE)
    return dialog
}

/** The intent the home screen starts for a link entered in its dialog. */
fun examIntentFromHome(link: String): Intent {
    val home = startHome().get()
    home.enterLink(link)
    return shadowOf(home).nextStartedActivity
}
