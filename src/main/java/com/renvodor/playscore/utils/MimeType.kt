package com.renvodor.playscore.utils

import android.util.Log

/**
 * List of app-supported mime-types
 */
enum class MimeType(val string: String) {
  JPG("image/jpeg"),
  JPG_SUPPORTABILITY("image/jpg"),  // Alternate recognized JPG MIMETYPE
  PNG("image/png"),

  PDF("application/pdf"),

  PLAYSCORE("application/playscore"),
  ZIP("application/zip"),
  ZIP_COMPRESSED("application/zip-compressed"),
  X_ZIP("application/x-zip"),
  X_ZIP_COMPRESSED("application/x-zip-compressed"),
  OCTET_STREAM("application/octet-stream"),

  MIDI("audio/midi"),

  MUSIC_XML("application/vnd.recordare.musicxml+xml");

  companion object {
    private val TAG = MimeType::class.simpleName

    /**
     * Exact, case-sensitive match; null or an unlisted string logs an error and returns null.
     */
    fun fromString(string: String?): MimeType? =
        MimeType.values().find { it.string == string }
        ?: run {
          Log.e(TAG, "Unrecognized mimetype: $string")
          null
        }

    val PDF_MIMETYPES = setOf(PDF)
    val IMAGE_MIMETYPES = setOf(JPG, JPG_SUPPORTABILITY, PNG)
    /**
     * Generic zip and octet-stream types are included, so files reported with them are offered as
     * documents for import.
     */
    val PLAYSCORE_DOCUMENT_MIMETYPES = setOf(PLAYSCORE, ZIP, ZIP_COMPRESSED, X_ZIP, X_ZIP_COMPRESSED,
        OCTET_STREAM)

    // List of supported formats for importable content
    val IMPORT_MIMETYPES = PLAYSCORE_DOCUMENT_MIMETYPES + PDF_MIMETYPES + IMAGE_MIMETYPES
  }
}
