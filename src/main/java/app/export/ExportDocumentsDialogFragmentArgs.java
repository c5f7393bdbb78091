/*
 * Holds an export dialog's arguments for several documents: a required string array of ids and an
 * optional result key. fromBundle throws IllegalArgumentException when the array key is missing or
 * holds null; resultKey defaults to null. The constructor stores the array reference as given, so
 * changing that array later changes this object's equality and hash. equals and hashCode treat the
 * array by content, so two holders with separate but identical arrays are equal.
 */
package app.export;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Arrays;
import java.util.Objects;

public final class ExportDocumentsDialogFragmentArgs implements NavArgs {
  public final String[] documentIds;
  public final String resultKey;

  public ExportDocumentsDialogFragmentArgs(String[] documentIds,
      String resultKey) {
    this.documentIds = documentIds;
    this.resultKey = resultKey;
  }

  public static ExportDocumentsDialogFragmentArgs fromBundle(Bundle bundle) {
    bundle.setClassLoader(ExportDocumentsDialogFragmentArgs.class.getClassLoader());
    String[] documentIds;
    // A missing key throws, because the ids have no default.
    if (!bundle.containsKey("documentIds")) {
      throw new IllegalArgumentException("Required argument \"documentIds\" is missing and does not have an android:defaultValue");
    }
    documentIds = bundle.getStringArray("documentIds");
    // An empty array is accepted; only null is rejected.
    if (documentIds == null) {
      throw new IllegalArgumentException("Argument \"documentIds\" is marked as non-null but was passed a null value.");
    }
    String resultKey;
    // Optional; an absent key leaves resultKey null.
    if (bundle.containsKey("resultKey")) {
      resultKey = bundle.getString("resultKey");
    } else {
      resultKey = null;
    }
    return new ExportDocumentsDialogFragmentArgs(documentIds, resultKey);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ExportDocumentsDialogFragmentArgs that = (ExportDocumentsDialogFragmentArgs) object;
    // The array is compared by content, not by reference.
    if (!Arrays.equals(documentIds, that.documentIds)) {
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
    // Example: with documentIds ["a"] and a null key, Arrays.hashCode gives 31*1+97 = 128, the
    // first step keeps 128, and the second step gives 31*128+0 = 3968.
    result = 31 * result + (Arrays.hashCode(documentIds));
    result = 31 * result + (resultKey != null ? resultKey.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ExportDocumentsDialogFragmentArgs(");
    
    sb.append("documentIds=");
    // Writes the elements, for example [a, b]; a null array prints as null.
    sb.append(Arrays.toString(documentIds));
    sb.append(", ");
    sb.append("resultKey=");
    sb.append(resultKey);
    return sb.append(")").toString();
  }
}
