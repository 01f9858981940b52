/*
 * Builds two kinds of modal dialog from inflated layouts and returns wrappers that expose the
 * layout's text views for callers to fill in. Each create method inflates a layout with no parent
 * and wraps it in an AlertDialog using the dialogNoBg style. Because setCancelable(false) is used,
 * the dialogs cannot be cancelled by the back button or an outside touch. The wrappers are inner
 * classes, so each one keeps a reference to the factory that made it. BaseDialog gives them shared
 * access to the AlertDialog and a dismiss that is guarded by a check.
 */
package com.velrevio.babykicks.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velrevio.babykicks.R

class DialogFactory {
    fun createFileDownloadDialog(mContext: Context): FileDownloadDialog {
        val dialogView: View = LayoutInflater.from(mContext).inflate(R.layout.filesdowndialoglayout_new, null)

        val builder = AlertDialog.Builder(mContext, R.style.dialogNoBg);
        builder.setView(dialogView);
        builder.setCancelable(false);
        val dialog = builder.create()

        // If an id is not in the layout, findViewById yields null, and passing it to the non-null
        // wrapper parameters then fails.
        val titleTv = dialogView.findViewById<TextView>(R.id.title_tv)
        val contentTv = dialogView.findViewById<TextView>(R.id.content_tv)
        val leftTv = dialogView.findViewById<TextView>(R.id.cancel_tv)
        val rightTv = dialogView.findViewById<TextView>(R.id.confirm_tv)

        return FileDownloadDialog(dialog, titleTv, contentTv, leftTv, rightTv)
    }

    /**
     * Left and right correspond to the layout's cancel_tv and confirm_tv ids.
     */
    inner class FileDownloadDialog(dialog: AlertDialog, private var titleTv: TextView, private var contentTv: TextView, private var leftTv: TextView, private var rightTv: TextView): BaseDialog(dialog) {

        fun getTitleTv(): TextView {
            return titleTv
        }

        fun getContentTv(): TextView {
            return contentTv
        }

        fun getLeftTv(): TextView {
            return leftTv
        }

        fun getRightTv(): TextView {
            return rightTv
        }
    }

    fun createNoteDialog(mContext: Context): NoteDialog {
        val dialogView: View = LayoutInflater.from(mContext).inflate(R.layout.notedialoglayout, null)

        val builder = AlertDialog.Builder(mContext, R.style.dialogNoBg);
        builder.setView(dialogView);
        builder.setCancelable(false);
        val dialog = builder.create()

        val titleTv = dialogView.findViewById<TextView>(R.id.dialogtitle_tv)
        val contentTv = dialogView.findViewById<TextView>(R.id.dialogessage_tv)
        val enterTv = dialogView.findViewById<TextView>(R.id.dialogok_tv)

        return NoteDialog(dialog, titleTv, contentTv, enterTv)
    }

    open inner class BaseDialog(private var dialog: AlertDialog) {
        fun getDialog(): AlertDialog {
            return dialog
        }

        /**
         * Checking isShowing first lets callers use this whether or not the dialog was ever shown.
         */
        fun dismissIfShowing() {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

    }

    /**
     * Single-button variant, where enterTv is the layout's dialogok_tv.
     */
    inner class NoteDialog(dialog: AlertDialog, private var titleTv: TextView, private var contentTv: TextView, private var enterTv: TextView): BaseDialog(dialog) {

        fun getTitleTv(): TextView {
            return titleTv
        }

        fun getContentTv(): TextView {
            return contentTv
        }

        fun getEnterTv(): TextView {
            return enterTv
        }
    }
}
