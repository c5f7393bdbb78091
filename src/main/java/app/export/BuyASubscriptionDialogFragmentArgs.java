/*
 * Rebuilds a dialog's arguments from a Bundle: a required, non-null reason whose type is nested in
 * BuyASubscriptionDialogFragment's companion, and an optional result key. fromBundle checks, in
 * order, that the reason key is present, that the reason type can be stored in a Bundle, and that
 * the value is non-null. It then reads resultKey, which defaults to null. Any failed check throws
 * before an object is built. The public constructor checks nothing, so only fromBundle enforces
 * these rules.
 */
package app.export;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment;

import java.io.Serializable;
import java.util.Objects;

public final class BuyASubscriptionDialogFragmentArgs implements NavArgs {
  public final BuyASubscriptionDialogFragment.Companion.Reason reason;
  public final String resultKey;

  public BuyASubscriptionDialogFragmentArgs(
      BuyASubscriptionDialogFragment.Companion.Reason reason,
      String resultKey
  ) {
    this.reason = reason;
    this.resultKey = resultKey;
  }

  public static BuyASubscriptionDialogFragmentArgs fromBundle(Bundle bundle) {
    bundle.setClassLoader(BuyASubscriptionDialogFragmentArgs.class.getClassLoader());
    String resultKey;
    // The reason has no default, so a missing key throws IllegalArgumentException.
    if (!bundle.containsKey("reason")) {
      throw new IllegalArgumentException("Required argument \"reason\" is missing and does not have an android:defaultValue");
    }
    // Depends only on the Reason class, not on the Bundle's contents, so it gives the same outcome
    // on every call. A type that is neither Parcelable nor Serializable causes
    // UnsupportedOperationException.
    if (!Parcelable.class.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason.class) && 
        !Serializable.class.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason.class)) {
      throw new UnsupportedOperationException(BuyASubscriptionDialogFragment.Companion.Reason.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
    }
    // bundle.get returns Object, so a value of another type stored under "reason" would throw
    // ClassCastException at this cast.
    BuyASubscriptionDialogFragment.Companion.Reason reason = (BuyASubscriptionDialogFragment.Companion.Reason) bundle.get("reason");
    // A key that is present but holds null is rejected separately from a missing key.
    if (reason == null) {
      throw new IllegalArgumentException("Argument \"reason\" is marked as non-null but was passed a null value.");
    }
    if (bundle.containsKey("resultKey")) {
      resultKey = bundle.getString("resultKey");
    } else {
      resultKey = null;
    }
    return new BuyASubscriptionDialogFragmentArgs(reason, resultKey);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    BuyASubscriptionDialogFragmentArgs that = (BuyASubscriptionDialogFragmentArgs) object;
    // reason is compared with !=, by identity, so two holders are equal only if they hold the same
    // Reason instance.
    if (reason != that.reason) {
        return false;
    }
    if (!Objects.equals(resultKey, that.resultKey)) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Example: with a null reason and a null resultKey, both steps add 0, so the hash is 0.
    result = 31 * result + (reason != null ? reason.hashCode() : 0);
    result = 31 * result + (resultKey != null ? resultKey.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("BuyASubscriptionDialogFragmentArgs(");
    
    sb.append("reason=");
    sb.append(reason);
    sb.append(", ");
    sb.append("resultKey=");
    sb.append(resultKey);
    return sb.append(")").toString();
  }
}
