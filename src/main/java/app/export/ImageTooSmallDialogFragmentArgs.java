/*
 * Holds a dialog's two optional arguments: a result key and a flag for hiding the toolbar. The
 * defaults, null and false, are the same in the no-argument constructor and in fromBundle, so new
 * ImageTooSmallDialogFragmentArgs() equals the result of fromBundle on an empty Bundle. Neither
 * value is required, so fromBundle never throws for missing keys.
 */
package app.export;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Objects;

public final class ImageTooSmallDialogFragmentArgs implements NavArgs {
  public final String resultKey;
  public final boolean hideToolbar;

  public ImageTooSmallDialogFragmentArgs() {
    this.resultKey = null;
    this.hideToolbar = false;
  }

  public ImageTooSmallDialogFragmentArgs(String resultKey, boolean hideToolbar) {
    this.resultKey = resultKey;
    this.hideToolbar = hideToolbar;
  }

  public static ImageTooSmallDialogFragmentArgs fromBundle(Bundle bundle) {
    // Set before reading, so the Bundle unparcels with this app's classes.
    bundle.setClassLoader(ImageTooSmallDialogFragmentArgs.class.getClassLoader());
    String resultKey;
    boolean hideToolbar;
    if (bundle.containsKey("resultKey")) {
      resultKey = bundle.getString("resultKey");
    } else {
      resultKey = null;
    }
    // The key is checked first so that the default written here, false, is the one stated in code
    // rather than taken from the Bundle lookup.
    if (bundle.containsKey("hideToolbar")) {
      hideToolbar = bundle.getBoolean("hideToolbar");
    } else {
      hideToolbar = false;
    }
    return new ImageTooSmallDialogFragmentArgs(resultKey, hideToolbar);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ImageTooSmallDialogFragmentArgs that = (ImageTooSmallDialogFragmentArgs) object;
    if (!Objects.equals(resultKey, that.resultKey)) {
        return false;
    }
    if (hideToolbar != that.hideToolbar) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = 31 * result + (resultKey != null ? resultKey.hashCode() : 0);
    // Example: with a null resultKey and hideToolbar true, the result goes 0, then 31*0+1 = 1.
    result = 31 * result + (hideToolbar ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ImageTooSmallDialogFragmentArgs(");
    
    sb.append("resultKey=");
    sb.append(resultKey);
    sb.append(", ");
    sb.append("hideToolbar=");
    sb.append(hideToolbar);
    return sb.append(")").toString();
  }
}
