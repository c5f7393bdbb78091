/*
 * Parcelable with no fields: writeToParcel writes the single int 1, and CREATOR reads and discards
 * one int before returning a fresh instance.
 */
package app.results;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public class FragmentResult
    implements Parcelable
{

    public static final Creator<FragmentResult> CREATOR = new Creator<FragmentResult>()
    {
        @Override
        public FragmentResult createFromParcel(final Parcel parcel)
        {
            Intrinsics.checkNotNullParameter(parcel, "parcel");

            // The int must still be read so the parcel position stays aligned with data after this
            // object; its value is not checked.
            parcel.readInt();

            return new FragmentResult();
        }

        @Override
        public FragmentResult[] newArray(int size)
        {
            return new FragmentResult[size];
        }
    };

    public FragmentResult()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        Intrinsics.checkNotNullParameter(dest, "out");
        // Matches the single read in createFromParcel; changing only one side misaligns later
        // reads.
        dest.writeInt(1);
    }

}
