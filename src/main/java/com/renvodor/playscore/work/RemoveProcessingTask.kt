/*
 * Removes the task from the single-page task map when its pageIndex is set, otherwise from the
 * document task map.
 */
package com.renvodor.playscore.work

suspend fun removeProcessingTask(task: DocumentProcessor.ProcessingTask) =
    if (task.pageIndex != null)
        DocumentProcessor.singlePageProcessingTasks.remove(task.documentId)
    else
        DocumentProcessor.documentProcessingTasks.remove(task.documentId)
