/*
 * Applies a slider change to one staff's volume settings by rebuilding the set-staves view model's
 * staff list, copying every entry unchanged except the one at the stored position. The adapter
 * held in fragment supplies the view model. The new value goes into staffVolume for modes 0 and 1
 * and into staffLowerVoiceVolume for mode 2, and setStaves then receives the rebuilt list. The
 * three branches differ only in which copy argument takes the value.
 */
package unnamed;

import com.google.android.material.slider.Slider;
import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.model.database.DocumentConfig;
import com.renvodor.playscore.view.SetStavesFragment;
import com.renvodor.playscore.viewmodel.SetStavesFragmentViewModel;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class StaffSliderListener implements Slider.OnChangeListener {
    /**
     * Chooses the field to write; values outside 0 to 2 reach throw null and throw a
     * NullPointerException on any change.
     */
    public final int mode;
    /**
     * Index of the staff to update; when no entry has this index, setStaves still receives an
     * unchanged copy.
     */
    public final int position;
    /**
     * Cast to SetStavesFragment.StaffAdapter on each change to reach its fragmentViewModel.
     */
    public final Object fragment;

    public StaffSliderListener(int mode, int position, Object obj) {
        this.mode = mode;
        this.position = position;
        this.fragment = obj;
    }

    // Only changes made by the user are stored; modes 0 and 1 set the second float option, mode 2 the first.
    @Override
    public final void onValueChange(Slider slider, float value, boolean isUser) {
        // Assigned on every branch that uses it: a fresh list, or null when the view model has no
        // staves.
        ArrayList<DocumentConfig.StaffPlayOptions> list;
        switch (this.mode) {
            case 0:
                // Changes reported with isUser false return here without writing anything, so
                // setting the slider's value from code does not rebuild the list.
                if (isUser) {
                    int i = this.position;
                    SetStavesFragmentViewModel fragmentViewModel = ((SetStavesFragment.StaffAdapter) this.fragment).fragmentViewModel;
                    Iterable<DocumentConfig.StaffPlayOptions> staves = fragmentViewModel.staves;
                    if (staves != null) {
                        // The constructor argument only sets the list's starting capacity; the
                        // loop fills it in the order of staves.
                        list = new ArrayList<>(FeatureModelKt.collectionSizeOrDefault(staves, 10));
                        int i2 = 0;
                        for (Object next : staves) {
                            int i3 = i2 + 1;
                            // i2 drops below zero only after passing Integer.MAX_VALUE entries;
                            // throwIndexOverflow then throws instead of adding.
                            if (i2 >= 0) {
                                DocumentConfig.StaffPlayOptions staffPlayOptions = (DocumentConfig.StaffPlayOptions) next;
                                if (i2 == i) {
                                    // Only the fifth field, the second
                                    // float, takes the slider value, and the rest are copied
                                    // unchanged.
                                    staffPlayOptions = staffPlayOptions.copy(staffPlayOptions.staffIndex, staffPlayOptions.midiPreset, staffPlayOptions.transpose, staffPlayOptions.staffLowerVoiceVolume, value, staffPlayOptions.soundFont);
                                }
                                list.add(staffPlayOptions);
                                i2 = i3;
                            } else {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                        }
                    } else {
                        list = null;
                    }
                    // Hands the new list, or null when staves was null, to setStaves; each
                    // reported value repeats this, so a drag produces one new list per event.
                    fragmentViewModel.setStaves(list);
                    return;
                }
                return;
            case 1:
                // Same steps as mode 0, and the value also goes to staffVolume, so both modes
                // write the same field.
                if (isUser) {
                    int i4 = this.position;
                    SetStavesFragmentViewModel fragmentViewModel2 = ((SetStavesFragment.StaffAdapter) this.fragment).fragmentViewModel;
                    Iterable<DocumentConfig.StaffPlayOptions> staves2 = fragmentViewModel2.staves;
                    if (staves2 != null) {
                        list = new ArrayList<>(FeatureModelKt.collectionSizeOrDefault(staves2, 10));
                        int i5 = 0;
                        for (Object next2 : staves2) {
                            int i6 = i5 + 1;
                            if (i5 >= 0) {
                                DocumentConfig.StaffPlayOptions staffPlayOptions2 = (DocumentConfig.StaffPlayOptions) next2;
                                if (i5 == i4) {
                                    // The fifth argument is the slider value, as in mode 0.
                                    staffPlayOptions2 = staffPlayOptions2.copy(staffPlayOptions2.staffIndex, staffPlayOptions2.midiPreset, staffPlayOptions2.transpose, staffPlayOptions2.staffLowerVoiceVolume, value, staffPlayOptions2.soundFont);
                                }
                                list.add(staffPlayOptions2);
                                i5 = i6;
                            } else {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                        }
                    } else {
                        list = null;
                    }
                    fragmentViewModel2.setStaves(list);
                    return;
                }
                return;
            case 2:
                // Same rebuild as the other modes, but the value is written to
                // staffLowerVoiceVolume while staffVolume keeps its old value.
                if (isUser) {
                    int i7 = this.position;
                    SetStavesFragmentViewModel fragmentViewModel3 = ((SetStavesFragment.StaffAdapter) this.fragment).fragmentViewModel;
                    Iterable<DocumentConfig.StaffPlayOptions> staves3 = fragmentViewModel3.staves;
                    if (staves3 != null) {
                        list = new ArrayList<>(FeatureModelKt.collectionSizeOrDefault(staves3, 10));
                        int i8 = 0;
                        for (Object next3 : staves3) {
                            int i9 = i8 + 1;
                            if (i8 >= 0) {
                                DocumentConfig.StaffPlayOptions staffPlayOptions3 = (DocumentConfig.StaffPlayOptions) next3;
                                if (i8 == i7) {
                                    // Only the fourth field, the first
                                    // float, takes the value.
                                    staffPlayOptions3 = staffPlayOptions3.copy(staffPlayOptions3.staffIndex, staffPlayOptions3.midiPreset, staffPlayOptions3.transpose, value, staffPlayOptions3.staffVolume, staffPlayOptions3.soundFont);
                                }
                                list.add(staffPlayOptions3);
                                i8 = i9;
                            } else {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                        }
                    } else {
                        list = null;
                    }
                    // With staves null, setStaves receives null here as in the other branches.
                    fragmentViewModel3.setStaves(list);
                    return;
                }
                return;
            default:
                // Reached for any mode other than 0, 1 or 2, whether or not the change came from
                // the user.
                throw null;
        }
    }
}
