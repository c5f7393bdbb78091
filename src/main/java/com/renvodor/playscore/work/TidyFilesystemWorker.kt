/*
 * Runs the document model repository's filesystem tidy-up as a WorkManager coroutine job.
 */
package com.renvodor.playscore.work

import android.app.Application
import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.renvodor.playscore.PlayScoreApplication

class TidyFilesystemWorker(
    applicationContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(applicationContext, workerParams) {
    companion object {
        val TAG = TidyFilesystemWorker::class.simpleName
    }

    override suspend fun doWork(): Result {
        // The cast assumes the worker's context is the Application itself; any other Context
        // throws ClassCastException before tidying starts.
        PlayScoreApplication
            .fromApplication(applicationContext as Application)
            .documentModelRepository
            .tidyFilesystem()
        // Success is reported only once tidyFilesystem returns normally.
        return Result.success()
    }
}
