/*
 * Carries a navigation action's arguments: a document id and a preview flag. getArguments writes
 * them under "documentId" and "isPreview" for the destination to read back by those keys, and
 * getActionId supplies the action resource. equals and hashCode both use the two values together.
 */
package app.export;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.renvodor.playscore.R;

import java.util.Objects;

public final class ActionMultipagePdfDocumentImported implements NavDirections {
  public final String documentId;

  public final boolean isPreview;

  public ActionMultipagePdfDocumentImported(String documentId, boolean isPreview) {
    this.documentId = documentId;
    this.isPreview = isPreview;
  }

  @Override
  public Bundle getArguments() {
    // A new Bundle is built on each call, so changes to the returned Bundle do not reach this
    // object.
    Bundle __outBundle = new Bundle();
    __outBundle.putString("documentId", this.documentId);
    __outBundle.putBoolean("isPreview", this.isPreview);
    return __outBundle;
  }

  @Override
  public int getActionId() {
    return R.id.action_multipagePdfDocumentImported;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ActionMultipagePdfDocumentImported that = (ActionMultipagePdfDocumentImported) object;
    if (!Objects.equals(documentId, that.documentId)) {
        return false;
    }
    if (isPreview != that.isPreview) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Example: with a null id and isPreview true, the result goes from 0 to 31*0+1 = 1.
    result = 31 * result + (documentId != null ? documentId.hashCode() : 0);
    result = 31 * result + (isPreview ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ActionMultipagePdfDocumentImported(");
    sb.append("documentId=");
    sb.append(documentId);
    sb.append(", ");
    sb.append("isPreview=");
    sb.append(isPreview);
    sb.append(")");
    return sb.toString();
  }
}
