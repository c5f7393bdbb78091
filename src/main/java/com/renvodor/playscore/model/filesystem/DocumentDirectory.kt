/*
 * Groups one document's folder with its size, pages directory and the locations of its PDF,
 * MusicXML, MIDI and single-page MIDI files.
 */
package com.renvodor.playscore.model.filesystem

import java.io.File

/**
 * Every location field is non-null and required, while each paired file defaults to null and the
 * page map to empty, so a location is known even without its file value.
 */
data class DocumentDirectory(
    val dir:File,
    val fileSize:Double,
    val pagesDir:File,
    val pagesFiles:Map<String,DocumentFao.FileWithModificationDate> = emptyMap(),
    val pdfFileLocation: File,
    val pdfFile: DocumentFao.FileWithModificationDate? = null,
    val musicXmlFileLocation: File,
    val musicXmlFile: DocumentFao.FileWithModificationDate? = null,
    val midiFileLocation: File,
    val midiFile: DocumentFao.FileWithModificationDate? = null,
    val singlePageMidiFileLocation:File,
    val singlePageMidiFile:DocumentFao.FileWithModificationDate? = null
)
