/*
 * A two-argument callback that opens the camera screen from a document fragment, either to add a
 * page or to replace the page given by $pageId. It builds an ActionClickCameraFromDocuments and
 * navigates only when canNavigateFrom allows it from the fragment's destination. It passes
 * CameraResultKey so that a result can come back to the fragment.
 */
package app.ui.tasks;

import android.content.Context;

import androidx.navigation.NavController;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.view.DocumentFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OpenCameraAction extends Lambda implements Function2 {
    public final String $pageId;
    public final Integer $pageIndex;

    public OpenCameraAction(String str, Integer num) {
        super(2);
        this.$pageId = str;
        this.$pageIndex = num;
    }

    @Override
    public Object invoke(Object context, Object fragment) {
        Context c = (Context) context;
        DocumentFragment f = (DocumentFragment) fragment;
        Intrinsics.checkNotNullParameter(c, "$noName_0");
        Intrinsics.checkNotNullParameter(f, "fragment");
        // With no page id the index is forced to -1 even if $pageIndex is set; with a page id, a
        // null $pageIndex also becomes -1. For example, ("p1", 3) gives index 3 and ("p1", null)
        // gives -1.
        ActionClickCameraFromDocuments action = this.$pageId != null ? new ActionClickCameraFromDocuments(f.getStateOwner().documentId, this.$pageId, true, this.$pageIndex != null ? this.$pageIndex.intValue() : -1, null) : new ActionClickCameraFromDocuments(f.getStateOwner().documentId, null, true, -1, null);
        String tag = DocumentFragment.TAG;
        NavController navController = f.navController;
        // Throws if the fragment has no NavController, before the navigation guard is reached.
        Intrinsics.checkNotNull(navController);
        if (FeatureModelKt.canNavigateFrom(navController, f.destinationId)) {
            NavController navController2 = f.navController;
            Intrinsics.checkNotNull(navController2);
            FeatureModelKt.navigateMayReturnFragmentResult(navController2, action, f, DocumentFragment.CameraResultKey.INSTANCE);
        }
        return Unit.INSTANCE;
    }
}
