/*
 * Filters a page list, keeping every page whose pageId differs from the stored one. The result is
 * a new list that keeps the original order.
 */
package app.pages;

import com.renvodor.playscore.viewmodel.ChoosePagesFragmentViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Removes the page with the given ID from the list.
 */
public final class RemovePageById extends Lambda<List<? extends ChoosePagesFragmentViewModel.PageWithOrientation>> implements Function1<List<? extends ChoosePagesFragmentViewModel.PageWithOrientation>, List<? extends ChoosePagesFragmentViewModel.PageWithOrientation>> {
    public final String pageId;

    @Override
    public List<? extends ChoosePagesFragmentViewModel.PageWithOrientation> invoke(List<? extends ChoosePagesFragmentViewModel.PageWithOrientation> list) {
        List<? extends ChoosePagesFragmentViewModel.PageWithOrientation> pageOrder = list;
        Intrinsics.checkParameterIsNotNull(pageOrder, "pageOrder");
        String str = this.pageId;
        // A fresh list is filled rather than the input changed, so callers holding pageOrder still
        // see it unchanged. Every matching page is dropped, including duplicates. If nothing
        // matches, the result is a copy with the same contents. If pageId is null, only pages
        // whose own pageId is null are dropped, because areEqual treats two nulls as equal.
        ArrayList arrayList = new ArrayList();
        for (Object obj : pageOrder) {
            if (!Intrinsics.areEqual(((ChoosePagesFragmentViewModel.PageWithOrientation) obj).pageId, str)) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    public RemovePageById(String str) {
        super(1);
        this.pageId = str;
    }
}
