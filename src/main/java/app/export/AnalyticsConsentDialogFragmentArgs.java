/*
 * Holds a dialog's optional result key, built either directly or from the dialog's argument Bundle
 * through fromBundle. The no-argument constructor and a Bundle without the key both leave
 * resultKey null. equals and hashCode depend on resultKey alone.
 */
package app.export;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Objects;

public final class AnalyticsConsentDialogFragmentArgs implements NavArgs {
  public final String resultKey;

  public AnalyticsConsentDialogFragmentArgs() {
    this.resultKey = null;
  }

  public AnalyticsConsentDialogFragmentArgs(String resultKey) {
    this.resultKey = resultKey;
  }

  public static AnalyticsConsentDialogFragmentArgs fromBundle(Bundle bundle) {
    // The class loader is set before any read so that the Bundle can unparcel its contents with
    // this app's classes.
    bundle.setClassLoader(AnalyticsConsentDialogFragmentArgs.class.getClassLoader());
    String resultKey;
    // An absent key and a key stored with a null value both end up as null, so afterwards the two
    // cases cannot be told apart.
    if (bundle.containsKey("resultKey")) {
      resultKey = bundle.getString("resultKey");
    } else {
      resultKey = null;
    }
    return new AnalyticsConsentDialogFragmentArgs(resultKey);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    AnalyticsConsentDialogFragmentArgs that = (AnalyticsConsentDialogFragmentArgs) object;
    if (!Objects.equals(resultKey, that.resultKey)) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = 31 * result + (resultKey != null ? resultKey.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("AnalyticsConsentDialogFragmentArgs(");
    
    sb.append("resultKey=");
    sb.append(resultKey);
    return sb.append(")").toString();
  }
}
