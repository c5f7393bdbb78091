/*
 * Maps MIME type strings to import formats, each with a file extension, and groups the formats
 * into document, image and archive sets.
 */
package app.gesture

import android.util.Log

/**
 * List of app-supported mime-types
 */
enum class ImageFormat(val mimeType: String, val extension: String) {
  JPG("image/jpeg", "jpg"),
  /**
   * Shares the jpg extension with JPG, so an extension alone doesn't identify one entry.
   */
  JPG_SUPPORTABILITY("image/jpg", "jpg"),  // Alternate recognized JPG MIMETYPE
  PNG("image/png", "png"),

  PDF("application/pdf", "pdf"),

  PLAYSCORE("application/playscore", "playscore"),
  ZIP("application/zip", "zip"),
  ZIP_COMPRESSED("application/zip-compressed", "zip"),
  X_ZIP("application/x-zip", "zip"),
  X_ZIP_COMPRESSED("application/x-zip-compressed", "zip"),
  OCTET_STREAM("application/octet-stream", "bin"),

  MIDI("audio/midi", "mid"),

  MUSIC_XML("application/vnd.recordare.musicxml+xml", "xml");

  companion object {
    private val TAG = ImageFormat::class.simpleName

    /**
     * Matches exactly and case-sensitively, and a null or unknown type logs an error and returns
     * null.
     */
    fun fromMimeType(string: String?): ImageFormat? =
        ImageFormat.values().find { it.mimeType == string }
        ?: run {
          Log.e(TAG, "Unrecognized mimetype: $string")
          null
        }

    fun fromMimetype(mimeType: String?) = fromMimeType(mimeType)

    val documentFormats = setOf(PDF)
    val imageFormats = setOf(JPG, JPG_SUPPORTABILITY, PNG)
    /**
     * Generic octet-stream counts as an archive, while MIDI and MusicXML are in no set, so the
     * combined supported set leaves them out.
     */
    val archiveFormats = setOf(PLAYSCORE, ZIP, ZIP_COMPRESSED, X_ZIP, X_ZIP_COMPRESSED,
        OCTET_STREAM)

    // List of supported formats for importable content
    val supportedFormats = archiveFormats + documentFormats + imageFormats
  }
}
