/*
 * A three-argument suspend lambda that pairs a document model with a set of features into one
 * DocumentFragment.DocumentModelAndFeatures value. invoke builds the pair synchronously and
 * returns it directly instead of suspending.
 */
package app.ui.tasks;

import app.model.document.DocumentModel;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.view.DocumentFragment;

import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

@DebugMetadata(c = "com.renvodor.playscore.view.DocumentFragment$documentModelAndFeaturesFlow$2$1", f = "DocumentFragment.kt", l = {}, m = "invokeSuspend")
public final class DocumentModelFlowLambda extends SuspendLambda implements Function3 {
    public DocumentModelFlowLambda(Continuation<? super DocumentModelFlowLambda> dVar) {
        super(3, null);
    }

    @Override
    public Object invoke(Object model, Object features, Object continuation) {
        DocumentModel documentModel = (DocumentModel) model;
        Set set = (Set) features;
        Continuation dVar = (Continuation) continuation;
        // The continuation is only queried for its context and is not resumed, because the result
        // is returned straight from invoke.
        if (dVar != null) {
            dVar.getContext();
        }
        FeatureModelKt.throwOnFailure(Unit.INSTANCE);
        return new DocumentFragment.DocumentModelAndFeatures(documentModel, set);
    }

    @Override
    public final Object invokeSuspend(Object feature) {
        FeatureModelKt.throwOnFailure(feature);
        // This path passes its argument to throwOnFailure, then returns a pair whose model and
        // feature set are both null.
        return new DocumentFragment.DocumentModelAndFeatures(null, null);
    }
}
