/*
 * Holds what is known about one document's folder on disk: its location, a size figure, the pages
 * directory with a map of page files, and, for each of the PDF, MusicXML, MIDI and single-page
 * MIDI files, an expected location alongside a FileWithModificationDate entry that may be null. It
 * acts as a value object: equals, hashCode and toString cover all twelve fields in declaration
 * order. Nothing here reads the disk; every value comes from the caller.
 */
package app.documents.storage;

import java.io.File;
import java.util.Map;
import java.util.Objects;

public final class DocumentDirectory {
    public final File documentDirectory;
    /**
     * Compared with Double.compare in equals and hashed with Double.hashCode, so NaN equals NaN
     * and 0.0 differs from -0.0.
     */
    public final double fileSize;
    public final File pagesDirectory;
    public final Map<String, DocumentStorage.FileWithModificationDate> pageFiles;
    /**
     * The location is kept even when pdfFile is null, so it can describe where the file would be;
     * the same pairing holds for the MusicXML, MIDI and single-page MIDI fields.
     */
    public final File pdfFileLocation;
    public final DocumentStorage.FileWithModificationDate pdfFile; // may be null
    public final File musicXmlFileLocation;
    public final DocumentStorage.FileWithModificationDate musicXmlFile; // may be null
    public final File midiFileLocation;
    public final DocumentStorage.FileWithModificationDate midiFile; // may be null
    public final File singlePageMidiFileLocation;
    public final DocumentStorage.FileWithModificationDate singlePageMidiFile; // may be null

    /**
     * Stores every argument as given, with no copy or null check; pageFiles is kept by reference,
     * so later changes by the caller show through.
     */
    public DocumentDirectory(File documentDirectory, double fileSize, File pagesDirectory,
            Map<String, DocumentStorage.FileWithModificationDate> pageFiles, File pdfFileLocation,
            DocumentStorage.FileWithModificationDate pdfFile, File musicXmlFileLocation,
            DocumentStorage.FileWithModificationDate musicXmlFile, File midiFileLocation,
            DocumentStorage.FileWithModificationDate midiFile, File singlePageMidiFileLocation,
            DocumentStorage.FileWithModificationDate singlePageMidiFile) {
        this.documentDirectory = documentDirectory;
        this.fileSize = fileSize;
        this.pagesDirectory = pagesDirectory;
        this.pageFiles = pageFiles;
        this.pdfFileLocation = pdfFileLocation;
        this.pdfFile = pdfFile;
        this.musicXmlFileLocation = musicXmlFileLocation;
        this.musicXmlFile = musicXmlFile;
        this.midiFileLocation = midiFileLocation;
        this.midiFile = midiFile;
        this.singlePageMidiFileLocation = singlePageMidiFileLocation;
        this.singlePageMidiFile = singlePageMidiFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DocumentDirectory)) {
            return false;
        }
        DocumentDirectory other = (DocumentDirectory) o;
        if (!Objects.equals(documentDirectory, other.documentDirectory)) {
            return false;
        }
        // Double.compare rather than == keeps equals consistent with Double.hashCode: with ==, NaN
        // would never equal itself and 0.0 would equal -0.0 despite different hashes.
        if (Double.compare(fileSize, other.fileSize) != 0) {
            return false;
        }
        if (!Objects.equals(pagesDirectory, other.pagesDirectory)) {
            return false;
        }
        // Map.equals compares entries, so two maps with the same keys and values are equal even
        // when they are different map classes.
        if (!Objects.equals(pageFiles, other.pageFiles)) {
            return false;
        }
        if (!Objects.equals(pdfFileLocation, other.pdfFileLocation)) {
            return false;
        }
        if (!Objects.equals(pdfFile, other.pdfFile)) {
            return false;
        }
        if (!Objects.equals(musicXmlFileLocation, other.musicXmlFileLocation)) {
            return false;
        }
        if (!Objects.equals(musicXmlFile, other.musicXmlFile)) {
            return false;
        }
        if (!Objects.equals(midiFileLocation, other.midiFileLocation)) {
            return false;
        }
        if (!Objects.equals(midiFile, other.midiFile)) {
            return false;
        }
        if (!Objects.equals(singlePageMidiFileLocation, other.singlePageMidiFileLocation)) {
            return false;
        }
        if (!Objects.equals(singlePageMidiFile, other.singlePageMidiFile)) {
            return false;
        }
        return true;
    }

    /**
     * Only the four FileWithModificationDate entries may be null here; documentDirectory, pagesDirectory, pageFiles
     * and all four locations are dereferenced and must be non-null.
     */
    @Override
    public int hashCode() {
        // Each step adds one field's hash and multiplies by 31, in the same field order that
        // equals uses, so equal objects always give equal hashes.
        int result = documentDirectory.hashCode() * 31;
        result = (Double.hashCode(fileSize) + result) * 31;
        result = (pagesDirectory.hashCode() + result) * 31;
        result = (pageFiles.hashCode() + result) * 31;
        result = (pdfFileLocation.hashCode() + result) * 31;
        result = (result + (pdfFile == null ? 0 : pdfFile.hashCode())) * 31;
        result = (musicXmlFileLocation.hashCode() + result) * 31;
        result = (result + (musicXmlFile == null ? 0 : musicXmlFile.hashCode())) * 31;
        result = (midiFileLocation.hashCode() + result) * 31;
        result = (result + (midiFile == null ? 0 : midiFile.hashCode())) * 31;
        result = (singlePageMidiFileLocation.hashCode() + result) * 31;
        return result + (singlePageMidiFile != null ? singlePageMidiFile.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order; a null entry prints as "null", and the
        // page map prints through its own toString.
        return new StringBuilder("DocumentDirectory(documentDirectory=").append(documentDirectory).append(", fileSize=").append(fileSize)
                .append(", pagesDirectory=").append(pagesDirectory).append(", pageFiles=").append(pageFiles)
                .append(", pdfFileLocation=").append(pdfFileLocation).append(", pdfFile=").append(pdfFile)
                .append(", musicXmlFileLocation=").append(musicXmlFileLocation).append(", musicXmlFile=")
                .append(musicXmlFile).append(", midiFileLocation=").append(midiFileLocation)
                .append(", midiFile=").append(midiFile).append(", singlePageMidiFileLocation=")
                .append(singlePageMidiFileLocation).append(", singlePageMidiFile=").append(singlePageMidiFile)
                .append(')').toString();
    }
}
