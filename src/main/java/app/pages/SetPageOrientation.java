/*
 * Produces a new page list in which each page matching the stored pageId has the stored rotation
 * applied. All other pages are carried over as the same objects, in the same order.
 */
package app.pages;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.viewmodel.ChoosePagesFragmentViewModel.PageWithOrientation;

import app.gesture.Rotation;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Rotates the page with the given ID.
 */
public final class SetPageOrientation extends Lambda<List<? extends PageWithOrientation>> implements Function1<List<? extends PageWithOrientation>, List<? extends PageWithOrientation>> {
    public final String pageId;
    public final Rotation orientation;

    @Override
    public List<? extends PageWithOrientation> invoke(List<? extends PageWithOrientation> list) {
        List<? extends PageWithOrientation> pageOrder = list;
        Intrinsics.checkParameterIsNotNull(pageOrder, "pageOrder");
        String str = this.pageId;
        Rotation orientation = this.orientation;
        // The capacity hint is computed from pageOrder with 10 as the fallback argument. The
        // output always has exactly as many entries as the input.
        ArrayList arrayList = new ArrayList(FeatureModelKt.collectionSizeOrDefault(pageOrder, 10));
        for (PageWithOrientation pageWithOrientation : pageOrder) {
            if (Intrinsics.areEqual(pageWithOrientation.pageId, str)) {
                // The rotation is combined with the page's current orientation through
                // Rotation.plus instead of replacing it, so applying it twice rotates twice. The
                // pageId and originalPosition are copied over unchanged. A new PageWithOrientation
                // is built rather than the old one being changed.
                pageWithOrientation = new PageWithOrientation(pageWithOrientation.pageId, pageWithOrientation.orientation.plus(orientation), pageWithOrientation.originalPosition);
            }
            arrayList.add(pageWithOrientation);
        }
        return arrayList;
    }

    public SetPageOrientation(String str, Rotation rotation) {
        super(1);
        this.pageId = str;
        this.orientation = rotation;
    }
}
