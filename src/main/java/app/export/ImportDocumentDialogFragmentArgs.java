/*
 * Rebuilds an import dialog's arguments from a Bundle: the Uri to import and its mimetype, and
 * both keys must be present. The uri must also be non-null, while the mimetype value is taken as
 * stored. fromBundle checks uri completely before it looks at mimetype, so a Bundle missing both
 * keys reports the uri. equals and hashCode combine both values.
 */
package app.export;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.Objects;

public final class ImportDocumentDialogFragmentArgs implements NavArgs {
  public final Uri uri;
  public final String mimetype;

  public ImportDocumentDialogFragmentArgs(Uri uri, String mimetype) {
    this.uri = uri;
    this.mimetype = mimetype;
  }

  public static ImportDocumentDialogFragmentArgs fromBundle(Bundle bundle) {
    bundle.setClassLoader(ImportDocumentDialogFragmentArgs.class.getClassLoader());
    Uri uri;
    String mimetype;
    // No default exists, so a missing uri key throws IllegalArgumentException.
    if (!bundle.containsKey("uri")) {
      throw new IllegalArgumentException("Required argument \"uri\" is missing and does not have an android:defaultValue");
    }
    // Uri implements Parcelable, so this check passes and the read below goes ahead.
    if (!Parcelable.class.isAssignableFrom(Uri.class) && 
        !Serializable.class.isAssignableFrom(Uri.class)) {
      throw new UnsupportedOperationException(Uri.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
    }
    // bundle.get returns Object; a value of another type under "uri" would throw
    // ClassCastException at this cast.
    uri = (Uri) bundle.get("uri");
    if (uri == null) {
      throw new IllegalArgumentException("Argument \"uri\" is marked as non-null but was passed a null value.");
    }
    // The key must be present, but its value is not null-checked, so a stored null becomes a null
    // mimetype.
    if (!bundle.containsKey("mimetype")) {
      throw new IllegalArgumentException("Required argument \"mimetype\" is missing and does not have an android:defaultValue");
    }
    mimetype = bundle.getString("mimetype");
    return new ImportDocumentDialogFragmentArgs(uri, mimetype);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ImportDocumentDialogFragmentArgs that = (ImportDocumentDialogFragmentArgs) object;
    // Uses Uri's own equals, so two separately parsed Uri objects with equal content compare
    // equal.
    if (!Objects.equals(uri, that.uri)) {
        return false;
    }
    if (!Objects.equals(mimetype, that.mimetype)) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = 31 * result + (uri != null ? uri.hashCode() : 0);
    // A null mimetype adds 0 to the hash, matching Objects.equals treating two nulls as equal.
    result = 31 * result + (mimetype != null ? mimetype.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ImportDocumentDialogFragmentArgs(");
    
    sb.append("uri=");
    sb.append(uri);
    sb.append(", ");
    sb.append("mimetype=");
    sb.append(mimetype);
    return sb.append(")").toString();
  }
}
