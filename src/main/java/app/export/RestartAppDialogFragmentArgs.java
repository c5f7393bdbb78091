/*
 * Holds a restart dialog's optional result key, built directly or through fromBundle. Both the
 * no-argument constructor and a Bundle lacking the key give a null resultKey, so those two paths
 * produce equal objects. equals and hashCode depend on resultKey alone.
 */
package app.export;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Objects;

public final class RestartAppDialogFragmentArgs implements NavArgs {
  public final String resultKey;

  public RestartAppDialogFragmentArgs() {
    this.resultKey = null;
  }

  public RestartAppDialogFragmentArgs(String resultKey) {
    this.resultKey = resultKey;
  }

  public static RestartAppDialogFragmentArgs fromBundle(Bundle bundle) {
    // Set before any read so the Bundle unparcels with this app's classes.
    bundle.setClassLoader(RestartAppDialogFragmentArgs.class.getClassLoader());
    String resultKey;
    // An absent key and a stored null both yield null here.
    if (bundle.containsKey("resultKey")) {
      resultKey = bundle.getString("resultKey");
    } else {
      resultKey = null;
    }
    return new RestartAppDialogFragmentArgs(resultKey);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    RestartAppDialogFragmentArgs that = (RestartAppDialogFragmentArgs) object;
    if (!Objects.equals(resultKey, that.resultKey)) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Example: a null key hashes to 0, which matches the no-argument constructor.
    result = 31 * result + (resultKey != null ? resultKey.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RestartAppDialogFragmentArgs(");
    
    sb.append("resultKey=");
    sb.append(resultKey);
    return sb.append(")").toString();
  }
}
