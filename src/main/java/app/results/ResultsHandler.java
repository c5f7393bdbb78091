/*
 * Parcelable callback that receives a FragmentResult along with a ResultRegistry.
 */
package app.results;

import android.os.Parcelable;

public interface ResultsHandler
  extends Parcelable
{

    void onResult(ResultRegistry viewToResult, FragmentResult result);

}
