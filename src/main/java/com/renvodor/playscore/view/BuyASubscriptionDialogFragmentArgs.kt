/*
 * Moves the subscription dialog's Reason argument into and out of a Bundle under the key "reason".
 * Both directions check at run time whether Reason is Parcelable or Serializable. Because it is an
 * enum, it is Serializable, so toBundle stores it with putSerializable and fromBundle casts the
 * stored value back. fromBundle throws IllegalArgumentException when the key is missing or its
 * value is null.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class BuyASubscriptionDialogFragmentArgs(
  val reason: BuyASubscriptionDialogFragment.Companion.Reason
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a type that implements both interfaces would be written as
    // Parcelable; the enum never takes this branch.
    if (Parcelable::class.java.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason::class.java)) {
      result.putParcelable("reason", this.reason as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason::class.java)) {
      result.putSerializable("reason", this.reason as Serializable)
    } else {
      throw UnsupportedOperationException(BuyASubscriptionDialogFragment.Companion.Reason::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @Suppress("CanBeVal")
    @JvmStatic
    fun fromBundle(bundle: Bundle): BuyASubscriptionDialogFragmentArgs {
      bundle.classLoader = BuyASubscriptionDialogFragmentArgs::class.java.classLoader
      val __reason : BuyASubscriptionDialogFragment.Companion.Reason?
      if (bundle.containsKey("reason")) {
        if (Parcelable::class.java.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason::class.java)
            || Serializable::class.java.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason::class.java)) {
          // A value of some other type stored under the key makes this cast throw
          // ClassCastException.
          __reason = bundle.get("reason") as BuyASubscriptionDialogFragment.Companion.Reason?
        } else {
          throw UnsupportedOperationException(BuyASubscriptionDialogFragment.Companion.Reason::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__reason == null) {
          throw IllegalArgumentException("Argument \"reason\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"reason\" is missing and does not have an android:defaultValue")
      }
      return BuyASubscriptionDialogFragmentArgs(__reason)
    }
  }
}
