/*
 * Lifecycle owner keeping ResultsHandler instances by string key, set and cleared per key.
 */
package app.results;

import androidx.lifecycle.LifecycleOwner;

public interface ResultRegistry
  extends LifecycleOwner
{

    void setResult(String resultKey, ResultsHandler resultsHandler);

    void clearResult(String resultKey);

}
