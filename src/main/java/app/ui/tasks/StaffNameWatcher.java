/*
 * Watches a staff's instrument-name field. When the text exactly equals one of staffNames, it sets
 * that staff's MIDI preset to the preset at the same position in
 * SetStavesFragment.INSTRUMENT_CHOICES. The view model's staves list is rebuilt with only the
 * entry at staffIndex replaced, then handed back through setStaves. staffNames must be in the same
 * order as INSTRUMENT_CHOICES for the lookup to pick the right preset.
 */
package app.ui.tasks;

import android.text.Editable;
import android.text.TextWatcher;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.model.database.DocumentConfig;
import com.renvodor.playscore.view.SetStavesFragment;
import com.renvodor.playscore.viewmodel.SetStavesFragmentViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class StaffNameWatcher implements TextWatcher {
    public final List staffNames;
    public final SetStavesFragment.StaffAdapter owner;
    public final int staffIndex;

    public StaffNameWatcher(List list, SetStavesFragment.StaffAdapter staffAdapter, int i) {
        this.staffNames = list;
        this.owner = staffAdapter;
        this.staffIndex = i;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // A linear search for the first exact match, so with duplicate names the earliest one
        // wins. For example, staffNames ["Piano", "Violin"] and the text "Violin" give index 1.
        Iterator it = this.staffNames.iterator();
        int i4 = 0;
        while (true) {
            if (!it.hasNext()) {
                i4 = -1;
                break;
            } else if (Intrinsics.areEqual((String) it.next(), String.valueOf(charSequence))) {
                break;
            } else {
                i4++;
            }
        }
        // A name that matches no instrument leaves the staves unchanged.
        if (i4 < 0) {
            return;
        }
        // Uses the match position directly as an index into INSTRUMENT_CHOICES. This throws
        // IndexOutOfBoundsException if the match lies past the end of that list.
        int i5 = SetStavesFragment.INSTRUMENT_CHOICES.get(i4).midiPreset;
        SetStavesFragmentViewModel setStavesFragmentViewModel2 = this.owner.fragmentViewModel;
        ArrayList<DocumentConfig.StaffPlayOptions> arrayList = null;
        Iterable iterable = setStavesFragmentViewModel2.staves;
        if (iterable != null) {
            // The size hint 10 applies only when the iterable's size is not known in advance.
            arrayList = new ArrayList<>(FeatureModelKt.collectionSizeOrDefault(iterable, 10));
            int i6 = 0;
            for (Object staffPlayOptions : iterable) {
                int i7 = i6 + 1;
                // Guards against the int counter wrapping negative after Integer.MAX_VALUE
                // elements.
                if (i6 < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                DocumentConfig.StaffPlayOptions staffPlayOptions2 = (DocumentConfig.StaffPlayOptions) staffPlayOptions;
                if (i6 == staffIndex) {
                    // Only the second argument, the preset, replaces the copied value.
                    staffPlayOptions2 = staffPlayOptions2.copy(staffPlayOptions2.staffIndex, i5, staffPlayOptions2.transpose, staffPlayOptions2.staffLowerVoiceVolume, staffPlayOptions2.staffVolume, staffPlayOptions2.soundFont);
                }
                arrayList.add(staffPlayOptions2);
                i6 = i7;
            }
        }
        // When staves is null the list stays null and setStaves receives null; otherwise it
        // receives a newly built list rather than the original.
        setStavesFragmentViewModel2.setStaves(arrayList);
    }
}
