package app.results;

import k.r.r;

public interface ResultRegistry
  extends r
{

    /**
     * The shown implementations keep one handler per key, and a repeated key replaces the previous
     * handler.
     */
    void setResult(String resultKey, ResultsHandler resultsHandler);

    void clearResult(String resultKey);

}
