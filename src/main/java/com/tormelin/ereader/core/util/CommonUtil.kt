/*
 * Small independent Android helpers: a separate WebView data folder for each non-main process,
 * hiding or forcing the soft keyboard for a view, and scaling a color's alpha. The keyboard
 * helpers return quietly for a null view.
 */
package com.tormelin.ereader.core.util

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.annotation.ColorInt

object CommonUtil {

    /**
     * WebView data can't be shared between processes: each process other than the main one gets
     * its own WebView folder.
     */
    fun handleWebViewDir(context: Context) {
        // setDataDirectorySuffix exists only from API 28 (P). The main process keeps the default
        // folder, and every other process gets a folder suffixed with its own name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !AppUtil.isMainProcess(context)) {
            try {
                // Android allows this only before the process has used a WebView; any exception is
                // printed and otherwise ignored.
                WebView.setDataDirectorySuffix(AppUtil.getCurrentProcessName(context))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun hideInputMethod(view: View?) {
        if (view == null) return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showInputMethodForce(view: View?) {
        if (view == null) return
        // Focus comes first so the keyboard has a view to type into; SHOW_FORCED asks for it even
        // when the system would not show it on its own.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    /**
     * The color with its alpha scaled by ratio (0..1).
     */
    @ColorInt
    fun colorWithAlpha(@ColorInt color: Int, ratio: Float): Int {
        // ushr 24 takes the top byte as an alpha of 0..255 without sign extension. The ratio is
        // clamped to 0..1 first. For example, 0x80FF0000 with ratio 0.5 gives round(128 × 0.5) =
        // 64, so the result is 0x40FF0000 with the RGB bits kept.
        val alpha = Math.round((color ushr 24) * ratio.coerceIn(0f, 1f))
        return (alpha shl 24) or (color and 0x00FFFFFF)
    }
}
