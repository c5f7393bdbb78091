/*
 * A coroutine body that hands one page of a document, chosen by pageIndex, to
 * DocumentProcessor.enqueueTask2, together with the repository and a suspend block. invoke first
 * calls create, which builds a new instance with the same repository, document, index and block,
 * bound to the given scope and continuation. invoke then runs invokeSuspend on that instance.
 * invokeSuspend enqueues the page in one pass with no suspension point, and invoke returns Unit.
 */
package app.processing;

import app.model.document.DocumentModel;
import app.model.document.DocumentRepository;

import com.renvodor.playscore.model.FeatureModelKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Enqueues processing of the page at {@link #pageIndex} of {@link #document} through
 * {@link DocumentProcessor}, handing over {@link #block}.
 */
@DebugMetadata(c = "com.renvodor.playscore.work.DocumentProcessor$processSinglePage$2", f = "DocumentProcessor.kt", l = {}, m = "invokeSuspend")
public final class ProcessSinglePageCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    // Assigned only in create, to the scope passed to it.
    public CoroutineScope p$;
    public final DocumentRepository processor;
    public final DocumentModel document;
    // Page position passed to enqueueTask2. It is not range-checked here.
    public final int pageIndex;
    public final Function1<Continuation<? super Unit>, Object> block;

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // Each call runs a new copy produced by create. What invokeSuspend returns is discarded.
        ProcessSinglePageCoroutine coroutine = (ProcessSinglePageCoroutine) (Object) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        FeatureModelKt.throwOnFailure(obj);
        DocumentProcessor instance = DocumentProcessor.INSTANCE;
        DocumentRepository processor = this.processor;
        String documentId = document.documentId;
        // Boxing the index into a non-null Integer is what tells enqueueTask2 to handle one page.
        // ProcessDocumentCoroutine passes null in this position.
        final Integer num = new Integer(pageIndex);
        Function1<Continuation<? super Unit>, Object> block = this.block;
        // enqueueTask2 is static, so the singleton is passed explicitly as its first argument. Its
        // result is not used.
        DocumentProcessor.enqueueTask2(instance, processor, documentId, num, block);
        return Unit.INSTANCE;
    }

    public ProcessSinglePageCoroutine(DocumentRepository documentRepository, DocumentModel documentModel, int i,
            Function1<? super Continuation<? super Unit>, ? extends Object> block,
            Continuation<? super ProcessSinglePageCoroutine> continuation) {
        // Arity 2 matches the Function2 shape of the body, which takes a scope and a continuation.
        super(2, (Continuation) continuation);
        this.processor = documentRepository;
        this.document = documentModel;
        this.pageIndex = i;
        // An unchecked cast that changes only the declared generic type of the block, not the
        // object.
        this.block = (Function1<Continuation<? super Unit>, Object>) (Function1) block;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // All four captured values are copied into the new instance. The scope is then stored in
        // p$, because the constructor has no parameter for it.
        ProcessSinglePageCoroutine coroutine = new ProcessSinglePageCoroutine(this.processor, this.document, this.pageIndex, this.block, (Continuation) continuation);
        coroutine.p$ = (CoroutineScope) obj;
        return (Continuation<Unit>) (Continuation) coroutine;
    }
}
