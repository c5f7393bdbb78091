/*
 * Rebuilds the set-staves view model's staff list when a transpose button is clicked. Only the
 * entry at the stored position is replaced, by a copy whose transpose is stepped by one and
 * clamped; the new number is also written into the row's text view. The adapter held in fragment
 * supplies fragmentViewModel, which owns the staves, and the holder supplies the transposeValue
 * text view. The text is set inside the loop, before setStaves receives the new list.
 */
package unnamed;

import android.view.View;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.model.database.DocumentConfig;
import com.renvodor.playscore.view.SetStavesFragment;
import com.renvodor.playscore.viewmodel.SetStavesFragmentViewModel;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class StaffOptionClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 or 1 reaches throw null, so a click throws a NullPointerException.
     */
    public final int mode;
    /**
     * Index of the entry to change; if it lies outside the list, no entry matches and setStaves
     * still receives an unchanged copy.
     */
    public final int position;
    /**
     * Cast to SetStavesFragment.StaffAdapter on each click; its fragmentViewModel holds the
     * staves.
     */
    public final Object fragment;
    /**
     * Cast to SetStavesFragment.StaffViewHolder; its transposeValue text view shows the new
     * number.
     */
    public final Object holder;

    public StaffOptionClickListener(int mode, int position, Object obj, Object obj2) {
        this.mode = mode;
        this.position = position;
        this.fragment = obj;
        this.holder = obj2;
    }

    // Mode 0 raises the transpose of the staff at the position, mode 1 lowers it, each kept within the fragment's limits.
    @Override
    public final void onClick(View view) {
        // Stays null when the view model has no staves, and setStaves is then called with null.
        ArrayList<DocumentConfig.StaffPlayOptions> list = null;
        int i = this.mode;
        int index = 0;
        if (i != 0) {
            if (i == 1) {
                SetStavesFragment.StaffAdapter staffAdapter = (SetStavesFragment.StaffAdapter) this.fragment;
                SetStavesFragmentViewModel fragmentViewModel = staffAdapter.fragmentViewModel;
                Iterable<DocumentConfig.StaffPlayOptions> staves = fragmentViewModel.staves;
                if (staves != null) {
                    int i2 = this.position;
                    SetStavesFragment.StaffViewHolder holder2 = (SetStavesFragment.StaffViewHolder) this.holder;
                    // The argument only sets the ArrayList's starting capacity; the loop below
                    // fills it in the same order as staves.
                    list = new ArrayList<>(FeatureModelKt.collectionSizeOrDefault(staves, 10));
                    for (Object next : staves) {
                        int i3 = index + 1;
                        // index turns negative only after counting past Integer.MAX_VALUE items;
                        // throwIndexOverflow then ends the click with an exception.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        DocumentConfig.StaffPlayOptions staffPlayOptions = (DocumentConfig.StaffPlayOptions) next;
                        if (index == i2) {
                            // Step down and clamp: a transpose of 3 gives 2 unless MIN_TRANSPOSE
                            // is 2 or more, in which case MIN_TRANSPOSE is used, so the value
                            // never goes below the minimum.
                            int i4 = staffPlayOptions.transpose - 1;
                            if (i4 <= SetStavesFragment.MIN_TRANSPOSE) {
                                i4 = SetStavesFragment.MIN_TRANSPOSE;
                            }
                            holder2.transposeValue.setText(String.valueOf(i4));
                            // Every field keeps its current value except
                            // the third, transpose, which takes i4.
                            staffPlayOptions = staffPlayOptions.copy(staffPlayOptions.staffIndex, staffPlayOptions.midiPreset, i4, staffPlayOptions.staffLowerVoiceVolume, staffPlayOptions.staffVolume, staffPlayOptions.soundFont);
                        }
                        list.add(staffPlayOptions);
                        index = i3;
                    }
                }
                fragmentViewModel.setStaves(list);
                return;
            }
            throw null;
        }
        SetStavesFragment.StaffAdapter staffAdapter2 = (SetStavesFragment.StaffAdapter) this.fragment;
        SetStavesFragmentViewModel fragmentViewModel2 = staffAdapter2.fragmentViewModel;
        Iterable<DocumentConfig.StaffPlayOptions> staves2 = fragmentViewModel2.staves;
        if (staves2 != null) {
            int i5 = this.position;
            SetStavesFragment.StaffViewHolder holder3 = (SetStavesFragment.StaffViewHolder) this.holder;
            list = new ArrayList<>(FeatureModelKt.collectionSizeOrDefault(staves2, 10));
            for (Object next2 : staves2) {
                int i6 = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                DocumentConfig.StaffPlayOptions staffPlayOptions2 = (DocumentConfig.StaffPlayOptions) next2;
                if (index == i5) {
                    int i7 = staffPlayOptions2.transpose;
                    // Step up and clamp: a transpose of 3 becomes 4 while MAX_TRANSPOSE is above
                    // 3; at or past MAX_TRANSPOSE the value is set to MAX_TRANSPOSE.
                    if (i7 < SetStavesFragment.MAX_TRANSPOSE) {
                        i7++;
                    } else {
                        i7 = SetStavesFragment.MAX_TRANSPOSE;
                    }
                    holder3.transposeValue.setText(String.valueOf(i7));
                    staffPlayOptions2 = staffPlayOptions2.copy(staffPlayOptions2.staffIndex, staffPlayOptions2.midiPreset, i7, staffPlayOptions2.staffLowerVoiceVolume, staffPlayOptions2.staffVolume, staffPlayOptions2.soundFont);
                }
                list.add(staffPlayOptions2);
                index = i6;
            }
        }
        // Hands over the rebuilt list, or null if staves was null; the old staves list is read
        // here but never modified.
        fragmentViewModel2.setStaves(list);
    }
}
