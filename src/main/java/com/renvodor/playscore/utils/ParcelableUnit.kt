/*
 * Provides a singleton Parcelable that carries no data: writing stores one marker int, and reading
 * returns the same singleton.
 */
package com.renvodor.playscore.utils

import android.os.Parcel
import android.os.Parcelable

object ParcelableUnit : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1) // dummy int
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<ParcelableUnit?> {
        override fun createFromParcel(parcel: Parcel): ParcelableUnit? {
            // The marker written is 1, so a zero here yields null instead of the singleton.
            return if (parcel.readInt() != 0) {
                ParcelableUnit
            } else null
        }

        override fun newArray(size: Int): Array<out ParcelableUnit?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "ParcelableUnit"
    }
}
