/*
 * Builds one of two id lists from the delete dialog's navigation args when invoked, choosing by
 * the index given at construction. Index 0 returns every entry of documentIds, and index 1 returns
 * documentIds minus any id in lockedDocumentIds, keeping the original order.
 */
package com.renvodor.playscore.view.dialogs;

import com.renvodor.playscore.model.FeatureModelKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DocumentListProvider extends Lambda implements Function0 {
    public final int index;
    public final Object fragment;

    public DocumentListProvider(final int index, final Object fragment) {
        super(0);
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        final int index = this.index;
        if (index != 0) {
            if (index != 1) {
                throw null;
            }
            // All document ids except the locked ones
            final Iterable documentIds = FeatureModelKt.toList(((DeleteDocumentsDialogFragment)this.fragment).getStateOwner().documentIds);
            final String[] lockedIds = ((DeleteDocumentsDialogFragment)this.fragment).getStateOwner().lockedDocumentIds;
            final List list;
            // With no locked ids the filter is skipped and a plain list of all documentIds is
            // returned.
            if (lockedIds.length == 0) {
                list = CollectionsKt.toList(documentIds);
            }
            else {
                // The locked ids go into a HashSet sized through mapCapacity, so each membership
                // test takes constant time. Example: ids [a,b,c,b] with locked [b] yield [a,c],
                // dropping every copy of b while repeats of other ids stay.
                final HashSet lockedSet = new HashSet<>(FeatureModelKt.mapCapacity(lockedIds.length));
                FeatureModelKt.toCollection(lockedIds, lockedSet);
                final ArrayList remaining = new ArrayList<>();
                for (final Object id : documentIds) {
                    if (!lockedSet.contains(id)) {
                        remaining.add(id);
                    }
                }
                list = remaining;
            }
            return list;
        }
        // Index 0 returns every id, locked ones included.
        return FeatureModelKt.toList(((DeleteDocumentsDialogFragment)this.fragment).getStateOwner().documentIds);
    }
}
