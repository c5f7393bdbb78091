/*
 * Holds a delete dialog's arguments: two required string arrays (document ids and locked document
 * ids) and an optional result key. fromBundle validates documentIds first, then lockedDocumentIds,
 * so when both are bad the error names documentIds. The constructor keeps the array references it
 * is given, so later changes to those arrays show through this object and change its equals and
 * hashCode results.
 */
package app.export;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Arrays;
import java.util.Objects;

public final class DeleteDocumentsDialogFragmentArgs implements NavArgs {
  public final String[] documentIds;
  public final String[] lockedDocumentIds;
  public final String resultKey;

  public DeleteDocumentsDialogFragmentArgs(String[] documentIds,
      String[] lockedDocumentIds, String resultKey) {
    this.documentIds = documentIds;
    this.lockedDocumentIds = lockedDocumentIds;
    this.resultKey = resultKey;
  }

  public static DeleteDocumentsDialogFragmentArgs fromBundle(Bundle bundle) {
    bundle.setClassLoader(DeleteDocumentsDialogFragmentArgs.class.getClassLoader());
    String[] documentIds;
    // There is no default, so a missing key throws IllegalArgumentException.
    if (!bundle.containsKey("documentIds")) {
      throw new IllegalArgumentException("Required argument \"documentIds\" is missing and does not have an android:defaultValue");
    }
    documentIds = bundle.getStringArray("documentIds");
    // Only null is rejected. An empty array passes and yields a holder with no ids.
    if (documentIds == null) {
      throw new IllegalArgumentException("Argument \"documentIds\" is marked as non-null but was passed a null value.");
    }
    String[] lockedDocumentIds;
    // Validated only after documentIds has passed, with the same two checks.
    if (!bundle.containsKey("lockedDocumentIds")) {
      throw new IllegalArgumentException("Required argument \"lockedDocumentIds\" is missing and does not have an android:defaultValue");
    }
    lockedDocumentIds = bundle.getStringArray("lockedDocumentIds");
    if (lockedDocumentIds == null) {
      throw new IllegalArgumentException("Argument \"lockedDocumentIds\" is marked as non-null but was passed a null value.");
    }
    String resultKey;
    // The key is optional. When it is absent, resultKey is null, which also fits the constructor's
    // unchecked parameter.
    if (bundle.containsKey("resultKey")) {
      resultKey = bundle.getString("resultKey");
    } else {
      resultKey = null;
    }
    return new DeleteDocumentsDialogFragmentArgs(documentIds, lockedDocumentIds, resultKey);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    DeleteDocumentsDialogFragmentArgs that = (DeleteDocumentsDialogFragmentArgs) object;
    // The arrays are compared by content, not by reference.
    if (!Arrays.equals(documentIds, that.documentIds)) {
        return false;
    }
    if (!Arrays.equals(lockedDocumentIds, that.lockedDocumentIds)) {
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
    // Content-based, which keeps it consistent with the Arrays.equals calls in equals. Example:
    // two empty arrays and a null key give 31*0+1 = 1, then 31*1+1 = 32, then 31*32+0 = 992.
    result = 31 * result + (Arrays.hashCode(documentIds));
    result = 31 * result + (Arrays.hashCode(lockedDocumentIds));
    result = 31 * result + (resultKey != null ? resultKey.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("DeleteDocumentsDialogFragmentArgs(");
    
    sb.append("documentIds=");
    // Prints the array elements, for example [a, b], rather than the array's identity. A null
    // array prints as null.
    sb.append(Arrays.toString(documentIds));
    sb.append(", ");
    sb.append("lockedDocumentIds=");
    sb.append(Arrays.toString(lockedDocumentIds));
    sb.append(", ");
    sb.append("resultKey=");
    sb.append(resultKey);
    return sb.append(")").toString();
  }
}
