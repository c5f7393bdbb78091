/*
 * Holds the one required argument of a store item dialog, a sku string. fromBundle throws
 * IllegalArgumentException if the key is missing or its value is null. The constructor does not
 * check, so only the Bundle path guarantees a non-null sku. equals and hashCode use the sku alone.
 */
package app.export;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Objects;

public final class StoreItemDialogFragmentArgs implements NavArgs {
  public final String sku;

  public StoreItemDialogFragmentArgs(String sku) {
    this.sku = sku;
  }

  public static StoreItemDialogFragmentArgs fromBundle(Bundle bundle) {
    bundle.setClassLoader(StoreItemDialogFragmentArgs.class.getClassLoader());
    String sku;
    // The sku has no default, so the key must be present.
    if (!bundle.containsKey("sku")) {
      throw new IllegalArgumentException("Required argument \"sku\" is missing and does not have an android:defaultValue");
    }
    sku = bundle.getString("sku");
    // A present key holding null is rejected with its own message, separate from the missing-key
    // case.
    if (sku == null) {
      throw new IllegalArgumentException("Argument \"sku\" is marked as non-null but was passed a null value.");
    }
    return new StoreItemDialogFragmentArgs(sku);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    StoreItemDialogFragmentArgs that = (StoreItemDialogFragmentArgs) object;
    if (!Objects.equals(sku, that.sku)) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = 31 * result + (sku != null ? sku.hashCode() : 0);
    // Null-safe, because the constructor accepts null even though fromBundle never produces it.
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("StoreItemDialogFragmentArgs(");
    
    sb.append("sku=");
    sb.append(sku);
    return sb.append(")").toString();
  }
}
