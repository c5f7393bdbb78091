/*
 * Holds the staff play options being edited alongside the list they started from, and publishes
 * whether the two differ as a read-only state flow. originalStaves needs to be in place before
 * setStaves is called for the flag to be meaningful; each setStaves call stores the new list and
 * recomputes the flag.
 */
package com.renvodor.playscore.viewmodel;

import android.app.Application;

import com.renvodor.playscore.model.database.DocumentConfig;

import app.ui.tasks.SetStavesFragmentArgs;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.util.List;

import androidx.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class SetStavesFragmentViewModel extends AndroidViewModel {
    private static final String TAG = ((ClassReference) Reflection.getOrCreateKotlinClass(SetStavesFragmentViewModel.class)).getSimpleName();

    public boolean staffsLoaded = false;
    public List<DocumentConfig.StaffPlayOptions> originalStaves;
    public List<DocumentConfig.StaffPlayOptions> staves;

    public final MutableStateFlow<Boolean> dirtyState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    public final StateFlow<Boolean> dirty = FlowKt.asStateFlow(dirtyState);

    public boolean hasChanges = false;
    public boolean visible = false;

    public SetStavesFragmentViewModel(Application app, SetStavesFragmentArgs args) {
        super(app);
    }

    public final void setStaves(List<DocumentConfig.StaffPlayOptions> staves) {
        this.staves = staves;
        // Intrinsics.areEqual is a null-safe equals, so two null lists count as equal and lists
        // compare element by element in order. Setting a list equal to the original clears the
        // flag again.
        dirtyState.setValue(!Intrinsics.areEqual(staves, originalStaves));
    }
}
