/*
 * Supplies page images one at a time to the multi-page ReadScore.process overload.
 */
package uk.co.braredor.rscore;

public interface ImageGetter{
    BitmapImage getNextPageImage();
}
