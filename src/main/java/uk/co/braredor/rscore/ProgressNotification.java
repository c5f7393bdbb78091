/*
 * Callbacks for per-page start and finish events and for percentage progress by stage during
 * ReadScore processing.
 */
package uk.co.braredor.rscore;

import android.util.Size;

public interface ProgressNotification{

   void hasFinishedProcessingPage(int pageIndex, Size page, Status status);

    public void willStartProcessingPage(int nPage);

    public boolean progress(float pct, int stage);
}
