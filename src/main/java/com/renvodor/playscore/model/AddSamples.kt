package com.renvodor.playscore.model

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * If there are no documents yet, import the sample documents from the assets
 */
internal suspend fun DocumentModelRepository.addSamples() {
    // Only add the samples when there are no documents
    if (getDocumentsCount() != 0) return

    Log.i(DocumentModelRepository.TAG, "No samples present: adding them now")
    // Add the samples in examples/ folder
    val examplesRoot = "examples"
    // Listing assets is blocking I/O, so it runs on the IO dispatcher; a null result adds no
    // samples.
    val files = withContext(Dispatchers.IO) { app.assets.list(examplesRoot) }
    files?.forEach { dirName ->
        Log.i(DocumentModelRepository.TAG, "Adding sample: $dirName")
        // Import the sample zip
        val inputZip = app.assets.open("$examplesRoot/$dirName", Context.MODE_PRIVATE)
        // Each entry under examples is imported as a zip, without overwriting.
        importDocumentFromZip(inputZip, emptySet(), allowOverwrite = false)
        // Let other coroutines run between imports
        yield()
    }
}
