/*
 * Carries one navigation action's arguments: a document id and three flags fixed at construction.
 * getArguments packs them into a Bundle under keys spelled exactly like the fields, and
 * getActionId names the action resource that the navigation controller runs. The receiving screen
 * reads the values back by those same key strings, so renaming a key here without changing the
 * reader breaks the hand-off. equals and hashCode use all four values, so two directions built
 * from the same values are interchangeable.
 */
package app.export;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.renvodor.playscore.R;

import java.util.Objects;

public final class ActionDocumentImported implements NavDirections {
  public final String documentId;

  public final boolean isPdf;

  public final boolean isSinglePagePdf;

  public final boolean autoplayOnFirstMidiLoad;

  public ActionDocumentImported(String documentId, boolean isPdf,
      boolean isSinglePagePdf, boolean autoplayOnFirstMidiLoad) {
    this.documentId = documentId;
    this.isPdf = isPdf;
    this.isSinglePagePdf = isSinglePagePdf;
    this.autoplayOnFirstMidiLoad = autoplayOnFirstMidiLoad;
  }

  @Override
  public Bundle getArguments() {
    // A new Bundle is built on every call, so a caller that changes the returned Bundle does not
    // affect this object or any later call.
    Bundle __outBundle = new Bundle();
    // The constructor does not check documentId, so a null id is written into the Bundle as null.
    __outBundle.putString("documentId", this.documentId);
    __outBundle.putBoolean("isPdf", this.isPdf);
    __outBundle.putBoolean("isSinglePagePdf", this.isSinglePagePdf);
    __outBundle.putBoolean("autoplayOnFirstMidiLoad", this.autoplayOnFirstMidiLoad);
    return __outBundle;
  }

  @Override
  public int getActionId() {
    return R.id.action_documentImported;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ActionDocumentImported that = (ActionDocumentImported) object;
    if (!Objects.equals(documentId, that.documentId)) {
        return false;
    }
    if (isPdf != that.isPdf) {
        return false;
    }
    if (isSinglePagePdf != that.isSinglePagePdf) {
        return false;
    }
    if (autoplayOnFirstMidiLoad != that.autoplayOnFirstMidiLoad) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    // Null-safe field hash. Example: with a null id, isPdf true and both other flags false, the
    // result goes 0, then 1, then 31, then 961.
    result = 31 * result + (documentId != null ? documentId.hashCode() : 0);
    result = 31 * result + (isPdf ? 1 : 0);
    result = 31 * result + (isSinglePagePdf ? 1 : 0);
    result = 31 * result + (autoplayOnFirstMidiLoad ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Produces text such as "ActionDocumentImported(documentId=abc, isPdf=true,
    // isSinglePagePdf=false, autoplayOnFirstMidiLoad=false)".
    StringBuilder sb = new StringBuilder("ActionDocumentImported(");
    sb.append("documentId=");
    sb.append(documentId);
    sb.append(", ");
    sb.append("isPdf=");
    sb.append(isPdf);
    sb.append(", ");
    sb.append("isSinglePagePdf=");
    sb.append(isSinglePagePdf);
    sb.append(", ");
    sb.append("autoplayOnFirstMidiLoad=");
    sb.append(autoplayOnFirstMidiLoad);
    sb.append(")");
    return sb.toString();
  }
}
