// Stand-in for Pdfium (com.shockwave.pdfium, pdfium-android): the members the app calls, handed on
// to Apache PDFBox, since Pdfium's native library exists only for Android devices. Page sizes are in
// pixels at the display's density (points * densityDpi / 72), with the page's rotation applied.
package com.shockwave.pdfium

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import com.shockwave.pdfium.util.Size
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.apache.pdfbox.rendering.PDFRenderer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class PdfPasswordException(message: String?) : IOException(message)

/** An open PDF; PDFBox documents are not thread-safe, so every use locks it. */
class PdfDocument internal constructor(internal val document: PDDocument) {
    class Meta(
        val title: String, val author: String, val creator: String,
        val producer: String, val subject: String, val keywords: String
    )
}

class PdfiumCore(context: Context) {

    private val dpi = context.resources.displayMetrics.densityDpi

    init {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
    }

    /** Reads the whole file behind [fd] without moving or closing it; the caller closes it. */
    @Throws(IOException::class)
    @JvmOverloads
    fun newDocument(fd: ParcelFileDescriptor, password: String? = null): PdfDocument {
        val channel = FileInputStream(fd.fileDescriptor).channel
        val buffer = ByteBuffer.allocate(channel.size().toInt())
        while (buffer.hasRemaining() && channel.read(buffer, buffer.position().toLong()) > 0) Unit
        return try {
            PdfDocument(Loader.loadPDF(buffer.array(), password ?: ""))
        } catch (e: InvalidPasswordException) {
            throw PdfPasswordException(e.message)
        }
    }

    fun closeDocument(doc: PdfDocument) = synchronized(doc) { doc.document.close() }

    fun getPageCount(doc: PdfDocument): Int = synchronized(doc) { doc.document.numberOfPages }

    fun getDocumentMeta(doc: PdfDocument): PdfDocument.Meta =
        synchronized(doc) {
            doc.document.documentInformation.run {
                PdfDocument.Meta(title ?: "", author ?: "", creator ?: "", producer ?: "", subject ?: "", keywords ?: "")
            }
        }

    /** Checks that the page exists; PDFBox needs no page handle, so the index stands for it. */
    fun openPage(doc: PdfDocument, pageIndex: Int): Long = synchronized(doc) {
        doc.document.getPage(pageIndex)
        pageIndex.toLong()
    }

    fun getPageSize(doc: PdfDocument, index: Int): Size {
        val (width, height) = pointSize(doc, index)
        return Size(toPixels(width), toPixels(height))
    }

    fun getPageWidth(doc: PdfDocument, index: Int) = getPageSize(doc, index).width

    fun getPageHeight(doc: PdfDocument, index: Int) = getPageSize(doc, index).height

    /**
     * Draws the page, stretched to drawSizeX x drawSizeY, on white paper into [bitmap] at
     * (startX, startY); what falls outside the bitmap is cut off.
     */
    fun renderPageBitmap(
        doc: PdfDocument, bitmap: Bitmap, pageIndex: Int,
        startX: Int, startY: Int, drawSizeX: Int, drawSizeY: Int
    ) {
        val left = max(startX, 0)
        val top = max(startY, 0)
        val right = min(startX + drawSizeX, bitmap.width)
        val bottom = min(startY + drawSizeY, bitmap.height)
        if (right <= left || bottom <= top) return
        val image = BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        try {
            graphics.background = Color.WHITE
            graphics.color = Color.WHITE
            graphics.fillRect(0, 0, drawSizeX, drawSizeY)
            val (width, height) = pointSize(doc, pageIndex)
            synchronized(doc) {
                PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics, drawSizeX / width, drawSizeY / height)
            }
        } finally {
            graphics.dispose()
        }
        val w = right - left
        val h = bottom - top
        val pixels = image.getRGB(left - startX, top - startY, w, h, null, 0, w)
        bitmap.setPixels(pixels, 0, w, left, top, w, h)
    }

    private fun pointSize(doc: PdfDocument, index: Int): Pair<Float, Float> = synchronized(doc) {
        val page = doc.document.getPage(index)
        val box = page.cropBox
        if (page.rotation % 180 != 0) box.height to box.width else box.width to box.height
    }

    private fun toPixels(points: Float) = (points * dpi / 72f).roundToInt()
}
