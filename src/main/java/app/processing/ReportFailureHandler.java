/*
 * A function that accepts a Throwable and, through the stored DocumentRepository, sets the
 * progress recorded under one pageId back to null.
 */
package app.processing;

import app.model.document.DocumentRepository;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Called with the failure; clears the progress stored for {@link #pageId}.
 */
public final class ReportFailureHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public final DocumentRepository processor;
    public final String pageId;

    /**
     * The Throwable is never read, so every failure, and a null argument, leads to the same
     * setProgress call.
     */
    @Override
    public Unit invoke(Throwable th) {
        this.processor.setProgress(this.pageId, null);
        return Unit.INSTANCE;
    }

    public ReportFailureHandler(DocumentRepository documentRepository, String str) {
        super(1);
        this.processor = documentRepository;
        this.pageId = str;
    }
}
