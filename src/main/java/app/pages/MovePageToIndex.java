/*
 * Reorders a page list by moving one page, found by its pageId, to a target position. It works on
 * a mutable copy, so the list passed in is left as it was.
 */
package app.pages;

import com.renvodor.playscore.viewmodel.ChoosePagesFragmentViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Moves the page with the given ID to the given index in the list.
 */
public final class MovePageToIndex extends Lambda<List<? extends ChoosePagesFragmentViewModel.PageWithOrientation>> implements Function1<List<? extends ChoosePagesFragmentViewModel.PageWithOrientation>, List<? extends ChoosePagesFragmentViewModel.PageWithOrientation>> {
    /**
     * Target position in the list as it stands after the page is taken out, so it may range from 0
     * to size minus 1.
     */
    public final int index;
    public final String pageId;

    @Override
    public List<? extends ChoosePagesFragmentViewModel.PageWithOrientation> invoke(List<? extends ChoosePagesFragmentViewModel.PageWithOrientation> list) {
        List<? extends ChoosePagesFragmentViewModel.PageWithOrientation> pageOrder = list;
        Intrinsics.checkParameterIsNotNull(pageOrder, "pageOrder");
        List<ChoosePagesFragmentViewModel.PageWithOrientation> mutablePageOrder = CollectionsKt.toMutableList(pageOrder);
        int index = this.index;
        String str = this.pageId;
        int i = 0;
        Iterator it = ((ArrayList) mutablePageOrder).iterator();
        while (true) {
            if (!it.hasNext()) {
                // The loop stops at the first page whose pageId matches. If no page matches, i is
                // -1, and the remove below then throws IndexOutOfBoundsException.
                i = -1;
                break;
            }
            if (Intrinsics.areEqual(((ChoosePagesFragmentViewModel.PageWithOrientation) it.next()).pageId, str)) {
                break;
            }
            i++;
        }
        // Removal happens before insertion, so index counts positions without the moved page. For
        // example, moving C in [A,B,C,D] to index 0 removes position 2, which leaves [A,B,D], and
        // then gives [C,A,B,D].
        mutablePageOrder.add(index, mutablePageOrder.remove(i));
        return mutablePageOrder;
    }

    public MovePageToIndex(int i, String str) {
        super(1);
        this.index = i;
        this.pageId = str;
    }
}
