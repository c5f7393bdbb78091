/*
 * Holds the single document id an export dialog needs. fromBundle requires the key to be present
 * with a non-null value and throws IllegalArgumentException otherwise. The constructor checks
 * nothing, so only objects built through fromBundle are guaranteed a non-null id. equals and
 * hashCode use the id alone.
 */
package app.export;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Objects;

public final class ExportDocumentDialogFragmentArgs implements NavArgs {
  public final String documentId;

  public ExportDocumentDialogFragmentArgs(String documentId) {
    this.documentId = documentId;
  }

  public static ExportDocumentDialogFragmentArgs fromBundle(Bundle bundle) {
    bundle.setClassLoader(ExportDocumentDialogFragmentArgs.class.getClassLoader());
    String documentId;
    // The id has no default, so the Bundle must contain the key.
    if (!bundle.containsKey("documentId")) {
      throw new IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue");
    }
    documentId = bundle.getString("documentId");
    // A key stored with null fails here, separately from a missing key, and the message names
    // which case happened.
    if (documentId == null) {
      throw new IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.");
    }
    return new ExportDocumentDialogFragmentArgs(documentId);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ExportDocumentDialogFragmentArgs that = (ExportDocumentDialogFragmentArgs) object;
    if (!Objects.equals(documentId, that.documentId)) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Null-safe, even though fromBundle never produces a null id.
    result = 31 * result + (documentId != null ? documentId.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ExportDocumentDialogFragmentArgs(");
    
    sb.append("documentId=");
    sb.append(documentId);
    return sb.append(")").toString();
  }
}
