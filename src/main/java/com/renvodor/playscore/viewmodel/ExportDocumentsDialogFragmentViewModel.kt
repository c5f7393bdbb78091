/*
 * Exports the documents named in the navigation args to zip files and publishes their content URIs
 * through one deferred result. Creating the view model starts the work in init on viewModelScope,
 * so clearing the view model cancels the export. Each id gets its own concurrent child, and any
 * failure completes the result exceptionally with ExportFailedException.
 */
package com.renvodor.playscore.viewmodel

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.export.ExportDocumentsDialogFragmentArgs
import com.renvodor.playscore.PlayScoreApplication
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

internal class ExportDocumentsDialogFragmentViewModel(app: Application, args: ExportDocumentsDialogFragmentArgs) :
  AndroidViewModel(app) {

  companion object {
    private val tag = ExportDocumentsDialogFragmentViewModel::class.simpleName
  }

  private val documentNames = args.documentIds
  private val documentRepository = PlayScoreApplication.fromApplication(app).documentModelRepository

  class ExportFailedException(message: String, cause: Throwable) : Exception(message, cause)

  /**
   * Completed with the URIs in documentIds order, or exceptionally with ExportFailedException when
   * a document is missing or cannot be exported.
   */
  val exportResult = CompletableDeferred<List<Uri>>()
  /**
   * Same object as exportResult, typed as Deferred so callers using this property can only await
   * it.
   */
  val exportedUris = exportResult as Deferred<List<Uri>>

  init {
    viewModelScope.launch {
      try {
        // a failing export must not cancel the launching coroutine, so that the failure can be reported below
        val uris = supervisorScope {
          // One async child per id, so with ids [a, b] both exports run concurrently and the list
          // keeps a before b.
          val deferredUris = documentNames.map {
            async {
              // A null lookup becomes DocumentNotFoundException, which the first catch below maps
              // to the not-found message.
              val document = documentRepository.getDocumentSuspend(it) ?: throw DocumentNotFoundException(
                "Document $it not found"
              )
              val file = documentRepository.exportDocumentToZip(app, document)
              FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
            }
          }
          // Awaiting in list order means the first failed id in that order rethrows here, so
          // supervisorScope fails with that exception and cancels the remaining children.
          deferredUris.map { it.await() }
        }
        Log.d(tag, "Exported documents $documentNames, $uris")
        exportResult.complete(uris)
      } catch (error: DocumentNotFoundException) {
        Log.d(tag, "Failed to export documents $documentNames")
        exportResult.completeExceptionally(ExportFailedException("At least one document was not found", error))
      } catch (error: Exception) {
        // Cancellation, such as the view model being cleared, propagates instead of completing
        // exportResult as failed.
        if (error is CancellationException) throw error
        Log.e(tag, "Failed to export documents $documentNames", error)
        exportResult.completeExceptionally(ExportFailedException("At least one document could not be exported", error))
      }
    }
  }
}
