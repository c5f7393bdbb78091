/*
 * Parcelable map from string keys to ResultsHandler instances. writeToParcel writes the entry
 * count, then each key followed by its handler; CREATOR reads that same layout back into a
 * LinkedHashMap, so the written iteration order survives a round trip. equals, hashCode and
 * toString depend only on the map.
 */
package app.results;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveObservers
implements Parcelable
{
    public final static Parcelable.Creator<ActiveObservers> CREATOR = new Parcelable.Creator<ActiveObservers>()
    {
        @Override
        public ActiveObservers createFromParcel(final Parcel parcel)
        {
            Intrinsics.checkNotNullParameter(parcel, "parcel");

            // The count comes first; it sizes the map and sets how many key-handler pairs are
            // read, so it must match what writeToParcel wrote.
            final int size = parcel.readInt();
            final Map<String, ResultsHandler> observers = new LinkedHashMap<>(size);

            for (int j = 0; j != size; ++j)
            {
                final String key = parcel.readString();
                // Handlers are loaded with this class's class loader, so each ResultsHandler
                // implementation has to be visible to it.
                final ResultsHandler value = parcel.readParcelable(ActiveObservers.class.getClassLoader());

                // A repeated key would keep only its last handler; writeToParcel writes from a
                // map, so it writes each key once.
                observers.put(key, value);
            }

            return new ActiveObservers(observers);
        }

        @Override
        public ActiveObservers[] newArray(final int size)
        {
            return new ActiveObservers[size];
        }
    };

    public final Map<String, ResultsHandler> observers;

    public ActiveObservers(final Map<String, ResultsHandler> observers)
    {
        super();

        Intrinsics.checkNotNullParameter(observers, "observers");

        // The map is kept as given, so later changes by the caller show in this object and in what
        // it writes.
        this.observers = observers;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags)
    {
        Intrinsics.checkNotNullParameter(parcel, "out");

        final Map<String, ResultsHandler> component1 = observers;

        parcel.writeInt(component1.size());

        for (Map.Entry<String, ResultsHandler> entry : component1.entrySet())
        {
            parcel.writeString(entry.getKey());
            // flags go on to each handler's own writeToParcel.
            parcel.writeParcelable(entry.getValue(), flags);
        }
    }

    @Override
    public boolean equals(final Object other)
    {
        // Equality is by map contents, consistent with hashCode using the same map.
        return this == other || (other instanceof final ActiveObservers ao && Intrinsics.areEqual(observers, ao.observers));
    }

    @Override
    public int hashCode()
    {
        return observers.hashCode();
    }

    @Override
    public String toString()
    {
        return new StringBuilder("ActiveObservers(observers=").append(observers).append(')').toString();
    }
}
