/*
 * Context helpers for formatted HTML strings, theme attribute lookups, and the name and size of a
 * Uri's file. For content Uris, name and size come from one ContentResolver query through
 * resolveFilenameAndSize. For file Uris, they come from the path on disk, and other schemes yield
 * null.
 */
package com.renvodor.playscore.utils.extensions

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import com.google.android.material.color.MaterialColors
import java.io.File

/**
 * Formats args into the string resource before parsing it as HTML, so argument text is also read
 * as markup; compact picks the compact parse mode.
 */
fun Context.getText(@StringRes stringResource: Int, compact: Boolean, vararg args: Any): CharSequence = HtmlCompat.fromHtml(String.format(getString(stringResource), *args), if (compact) HtmlCompat.FROM_HTML_MODE_COMPACT else HtmlCompat.FROM_HTML_MODE_LEGACY)

fun Context.getTextCompact(@StringRes stringResource: Int, vararg args: Any): CharSequence = getText(stringResource, true, *args)

fun Context.getColorFromTheme(@AttrRes colorAttribute: Int): Int {
    return MaterialColors.getColor(this, colorAttribute, "attribute not set")
}

fun Context.getStyleFromTheme(@AttrRes styleAttribute: Int, typedValue: TypedValue? = null): Int {
    val value = typedValue ?: TypedValue()
    theme.resolveAttribute(styleAttribute, value, true)
    // A caller may pass typedValue to reuse one instance across lookups.
    return value.data
}

fun Context.getFileName(uri: Uri): String? = when (uri.scheme) {
    ContentResolver.SCHEME_CONTENT -> resolveFilenameAndSize(uri)?.first
    ContentResolver.SCHEME_FILE -> uri.path?.let { File(it).name }
    else -> null
}

fun Context.getFileSize(uri: Uri): Long? = when (uri.scheme) {
    ContentResolver.SCHEME_CONTENT -> resolveFilenameAndSize(uri)?.second
    ContentResolver.SCHEME_FILE -> uri.path?.let { File(it).length() }
    else -> null
}

fun Context.resolveFilenameAndSize(uri: Uri): Pair<String, Long>? {
    return try {
        val cursor = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                // Uses only the first row; no row, a null cursor or any thrown exception gives
                // null.
                it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)) to it.getLong(it.getColumnIndex(OpenableColumns.SIZE))
            } else {
                null
            }
        }
    } catch (ex: Exception) {
        null
    }
}
