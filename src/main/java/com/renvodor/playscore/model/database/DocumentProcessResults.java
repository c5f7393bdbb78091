/*
 * Holds the outcome of reading a score document page by page and answers bar and beat position
 * questions across those pages. Pages are keyed by page index, and each PageProcessResults holds
 * the bars found on that page. Full wraps a whole-document record and Single a one-page record,
 * and both feed the shared constructor. A score-wide bar index is a bar's index within its page
 * plus the bar count of every page with a lower key (countBarsBefore); findPageIndex and
 * findPageAndBar turn such an index back into a page and a bar. Totals, extreme bars and row
 * groups sit in Lazy delegates whose lambdas read the constructor's fields, and ProcessConverter
 * turns page results and read-score info to and from JSON through the shared Moshi instance.
 */
package com.renvodor.playscore.model.database;

import android.graphics.PointF;

import com.renvodor.playscore.model.FeatureModelKt;

import app.codec.MoshiProvider;
import app.database.migration.FullDocumentProcessResults;
import app.database.migration.SinglePageDocumentProcessResults;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonClass;
import com.squareup.moshi.JsonDataException;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import java.util.Collections;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class DocumentProcessResults {
    public final Lazy firstStaffCount$delegate;
    public final Lazy readScoreVersion$delegate;
    public final Lazy statusBits$delegate;
    public final Lazy totalBarCount$delegate;
    public final Lazy totalBeatCount$delegate;
    public final Date processDate;
    public final DocumentConfig.ReadScoreInfo readScoreInfo;
    public final int processResult;
    public final Map<Integer, PageProcessResults> pages;

    /**
     * documentId, processDate, readScoreInfo and pages must be non-null, or checkNotNullParameter
     * throws before any field is set; processResult is stored unchecked.
     */
    public DocumentProcessResults(String documentId, Date processDate, DocumentConfig.ReadScoreInfo readScoreInfo,
            int processResult, Map<Integer, PageProcessResults> pages) {
      Intrinsics.checkNotNullParameter(documentId, "documentId");
      Intrinsics.checkNotNullParameter(processDate, "processDate");
      Intrinsics.checkNotNullParameter(readScoreInfo, "readScoreInfo");
      Intrinsics.checkNotNullParameter(pages, "pages");
      this.processDate = processDate;
      this.readScoreInfo = readScoreInfo;
      this.processResult = processResult;
      this.pages = pages;
      // Supplies the readScoreVersion delegate; it yields the version held in readScoreInfo.
      final class ReadScoreVersion extends Lambda implements Function0 {
        ReadScoreVersion() {
          super(0);
        }

        @Override
        public Object invoke() {
          DocumentConfig.ReadScoreInfo readScoreInfo2 = DocumentProcessResults.this.readScoreInfo;
          if (readScoreInfo2 == null) {
            return null;
          }
          return readScoreInfo2.readScoreVersion;
        }
      }
      this.readScoreVersion$delegate = FeatureModelKt.lazy(new ReadScoreVersion());
      // Yields one processStatusBits value per page, in the pages map's iteration order, so
      // positions in the list line up with that order and not necessarily with page keys.
      final class StatusBits extends Lambda implements Function0 {
        StatusBits() {
          super(0);
        }

        @Override
        public Object invoke() {
          Collection<PageProcessResults> values = DocumentProcessResults.this.pages.values();
          ArrayList arrayList = new ArrayList(FeatureModelKt.collectionSizeOrDefault(values, 10));
          Iterator<PageProcessResults> it = values.iterator();
          while (it.hasNext()) {
            arrayList.add(Integer.valueOf(it.next().processStatusBits));
          }
          return arrayList;
        }
      }
      this.statusBits$delegate = FeatureModelKt.lazy(new StatusBits());
      // Yields the staffCount of the first page, in map iteration order, whose staffCount is above
      // zero; pages reporting 0 or a negative count are passed over, and if none qualifies the
      // result is null.
      final class FirstStaffCount extends Lambda implements Function0 {
        FirstStaffCount() {
          super(0);
        }

        @Override
        public Object invoke() {
          Object obj;
          Iterator<PageProcessResults> it = DocumentProcessResults.this.pages.values().iterator();
          while (true) {
            if (!it.hasNext()) {
              obj = null;
              break;
            } else {
              obj = it.next();
              if (((DocumentProcessResults.PageProcessResults) obj).staffCount > 0) {
                break;
              }
            }
          }
          DocumentProcessResults.PageProcessResults pageProcessResults = (DocumentProcessResults.PageProcessResults) obj;
          if (pageProcessResults == null) {
            return null;
          }
          return Integer.valueOf(pageProcessResults.staffCount);
        }
      }
      this.firstStaffCount$delegate = FeatureModelKt.lazy(new FirstStaffCount());
      // Sums barCount() over all pages; an empty pages map gives 0.
      final class TotalBarCount extends Lambda implements Function0 {
        TotalBarCount() {
          super(0);
        }

        @Override
        public final Integer invoke() {
          Iterator<PageProcessResults> it = DocumentProcessResults.this.pages.values().iterator();
          int total = 0;
          while (it.hasNext()) {
            total += it.next().barCount();
          }
          return Integer.valueOf(total);
        }
      }
      this.totalBarCount$delegate = FeatureModelKt.lazy(new TotalBarCount());
      // Sums beatCount() over all pages, which in turn sums numBeats of every bar; an empty pages
      // map gives 0.
      final class TotalBeatCount extends Lambda implements Function0 {
        TotalBeatCount() {
          super(0);
        }

        @Override
        public final Integer invoke() {
          Iterator<PageProcessResults> it = DocumentProcessResults.this.pages.values().iterator();
          int total = 0;
          while (it.hasNext()) {
            total += it.next().beatCount();
          }
          return Integer.valueOf(total);
        }
      }
      this.totalBeatCount$delegate = FeatureModelKt.lazy(new TotalBeatCount());
    }

    // Returns the last value of the list that lies in (after, upTo].
    public static final Integer lastValueInRange(List<Integer> list, int after, int upTo) {
      // Stays null when no element falls in the range, so callers must handle a null result.
      Integer integer = null;
      for (Number number : list) {
        int intValue = number.intValue();
        boolean inRange = true;
        // after + 1 > intValue is the same test as intValue <= after, so the lower bound is
        // exclusive and upTo is inclusive; with list [2, 5, 9], after 3 and upTo 9, 2 is rejected
        // and 5 then 9 are kept, giving 9.
        if (after + 1 > intValue || intValue > upTo) {
          inRange = false;
        }
        if (inRange) {
          integer = intValue;
        }
      }
      return integer;
    }

    /**
     * Returns null when pageIndex has no entry in pages; otherwise one ReadScoreBarInfo per bar,
     * in the page's bar order.
     */
    public final List<DocumentConfig.Page.ReadScoreBarInfo> getBarInfos(int pageIndex) {
      ArrayList arrayList;
      PageProcessResults results = pages.get(Integer.valueOf(pageIndex));
      if (results == null) {
        arrayList = null;
      } else {
        // Computed once per call; each bar's score-wide index is this offset plus its position on
        // the page, e.g. 7 bars on earlier pages makes the page's third bar index 9.
        final int countBarsBefore = countBarsBefore(pageIndex);
        final List<DocumentConfig.Page.DocumentBar> list = results.bars;

        arrayList = new ArrayList(FeatureModelKt.collectionSizeOrDefault(list, 10));

        Iterator<DocumentConfig.Page.DocumentBar> it = list.iterator();
        int nextIndex = 0;
        while (it.hasNext()) {
          final int barIndex = nextIndex;
          nextIndex = barIndex + 1;

          // barIndex only goes negative if the counter wraps past Integer.MAX_VALUE; this mirrors
          // Kotlin's indexed iteration, which refuses to hand out an overflowed index.
          if (barIndex < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
          }

          DocumentConfig.Page.DocumentBar bar = it.next();

          float leftX = bar.leftBarline.x;
          float leftY = bar.leftBarline.bottom;
          float rightX = bar.rightBarline.x;
          float rightY = bar.rightBarline.bottom;

          // Each barline becomes a point at its x and bottom, paired with its height.
          DocumentConfig.Page.ReadScoreBarInfo.ReadScoreBarline leftBarline = new DocumentConfig.Page.ReadScoreBarInfo.ReadScoreBarline(new PointF(leftX, leftY), bar.leftBarline.height);
          DocumentConfig.Page.ReadScoreBarInfo.ReadScoreBarline rightBarline = new DocumentConfig.Page.ReadScoreBarInfo.ReadScoreBarline(new PointF(rightX, rightY), bar.rightBarline.height);
          int startBeat = bar.startBeat;
          int numBeats = bar.numBeats;
          int page = bar.page;
          // The fraction is scaled to a whole percent by truncation toward zero, so 0.257 becomes
          // 25 and 0.999 becomes 99.
          int playStartPercent = (int) (bar.playStartFraction * 100.0d);
          int flags = bar.flags;
          arrayList.add(new DocumentConfig.Page.ReadScoreBarInfo(countBarsBefore + barIndex, leftBarline, rightBarline, startBeat, numBeats, page, playStartPercent, flags));
        }
      }

      return arrayList;
    }

    /**
     * A bar qualifies when it shares any bit with flagMask; a mask of 0 matches nothing. Results
     * come page by page in the pages map's iteration order, so they are sorted only when that
     * order is ascending by page key.
     */
    public final List<Integer> getBarIndicesWithFlags(int flagMask) {
      Map<Integer, PageProcessResults> map = pages;
      ArrayList arrayList = new ArrayList();
      for (Map.Entry<Integer, PageProcessResults> entry : map.entrySet()) {
        int intValue = entry.getKey().intValue();
        PageProcessResults value = entry.getValue();
        // Converts page-local positions to score-wide indices; with 3 bars on page 0, a flagged
        // second bar on page 1 is reported as 3 + 1 = 4.
        int countBarsBefore = countBarsBefore(intValue);
        List<DocumentConfig.Page.DocumentBar> list = value.bars;
        ArrayList arrayList2 = new ArrayList();
        Iterator<DocumentConfig.Page.DocumentBar> it = list.iterator();
        int barIndex = 0;
        while (it.hasNext()) {
          int nextIndex = barIndex + 1;
          Integer num = null;
          if (barIndex < 0) {
            CollectionsKt.throwIndexOverflow();
            throw null;
          }
          // Only the flags are tested; the bar itself is not kept.
          if ((it.next().flags & flagMask) != 0) {
            num = Integer.valueOf(barIndex);
          }
          if (num != null) {
            arrayList2.add(num);
          }
          barIndex = nextIndex;
        }
        ArrayList arrayList3 = new ArrayList(FeatureModelKt.collectionSizeOrDefault(arrayList2, 10));
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
          arrayList3.add(Integer.valueOf(((Number) it2.next()).intValue() + countBarsBefore));
        }
        CollectionsKt.addAll(arrayList, arrayList3);
      }
      return arrayList;
    }

    /**
     * Adds the bar counts of every page whose key is strictly below pageIndex; pageIndex need not
     * be a key, and gaps in the keys are simply skipped. With pages {0: 3 bars, 1: 4 bars, 2: 5
     * bars}, countBarsBefore(2) is 7 and countBarsBefore(0) is 0.
     */
    public final int countBarsBefore(int pageIndex) {
      Map<Integer, PageProcessResults> map = pages;
      // The filtered copy only gathers the lower pages; their order does not change the sum.
      Map linkedHashMap = new LinkedHashMap();
      for (Map.Entry<Integer, PageProcessResults> entry : map.entrySet()) {
        if (entry.getKey().intValue() < pageIndex) {
          linkedHashMap.put(entry.getKey(), entry.getValue());
        }
      }
      Iterator it = linkedHashMap.values().iterator();
      int count = 0;
      while (it.hasNext()) {
        count += ((PageProcessResults) it.next()).barCount();
      }
      return count;
    }

    /**
     * Same filtering as countBarsBefore but sums beat counts; with pages {0: 12 beats, 2: 10
     * beats}, countBeatsBefore(2) is 12.
     */
    public final int countBeatsBefore(int pageIndex) {
      Map<Integer, PageProcessResults> map = pages;
      Map linkedHashMap = new LinkedHashMap();
      for (Map.Entry<Integer, PageProcessResults> entry : map.entrySet()) {
        if (entry.getKey().intValue() < pageIndex) {
          linkedHashMap.put(entry.getKey(), entry.getValue());
        }
      }
      Iterator it = linkedHashMap.values().iterator();
      int count = 0;
      while (it.hasNext()) {
        count += ((PageProcessResults) it.next()).beatCount();
      }
      return count;
    }

    public static enum BarType {
        FULL,
        SINGLE_PAGE
    }

    /**
     * Score-wide index of the page's last bar. The page must be present, or checkNotNull throws; a
     * page with no bars yields countBarsBefore - 1, one below its first possible index. With 3
     * bars before and 4 on the page the result is 3 + 4 - 1 = 6.
     */
    public final int lastScoreBarIndex(int pageIndex) {
      PageProcessResults results = pages.get(Integer.valueOf(pageIndex));
      Intrinsics.checkNotNull(results);
      return countBarsBefore(pageIndex) + results.barCount() - 1;
    }

    /**
     * Returns null when findPageIndex finds no page; otherwise the page key and the bar's index
     * within that page.
     */
    public final Pair<Integer, Integer> findPageAndBar(int scoreBarIndex) {
      Integer findPageIndex = findPageIndex(scoreBarIndex);
      if (findPageIndex == null) {
        return null;
      }
      final int intValue = findPageIndex;
      // With 3 bars on page 0 and 4 on page 1, scoreBarIndex 5 maps to page 1 and local bar 5 - 3
      // = 2.
      return new Pair<>(Integer.valueOf(intValue), Integer.valueOf(scoreBarIndex - countBarsBefore(intValue)));
    }

    /**
     * Returns the first key, in map iteration order, whose last score bar index is at or above
     * scoreBarIndex. This picks the page that actually holds the bar only if keys iterate in
     * ascending order; a negative index matches the first page, and an index past the last bar
     * gives null. Each test recomputes countBarsBefore over all pages.
     */
    public final Integer findPageIndex(final int scoreBarIndex) {
      Object obj;
      Iterator<Integer> it = pages.keySet().iterator();
      while (true) {
        if (!it.hasNext()) {
          obj = null;
          break;
        } else {
          obj = it.next();
          if (scoreBarIndex <= lastScoreBarIndex(((Number) obj).intValue())) {
            break;
          }
        }
      }
      return (Integer) obj;
    }

    /**
     * Equality, hashing and text depend only on the wrapped record; the base-class fields come
     * from it.
     */
    public static final class Full extends DocumentProcessResults {
      public final FullDocumentProcessResults results;

      /**
       * The record's fields are read for the super call before the explicit non-null check on the
       * record runs.
       */
      public Full(FullDocumentProcessResults fullDocumentProcessResults) {
        super(fullDocumentProcessResults.documentId, fullDocumentProcessResults.processDate, fullDocumentProcessResults.readScoreInfo, fullDocumentProcessResults.processResult, fullDocumentProcessResults.pages);
        Intrinsics.checkNotNullParameter(fullDocumentProcessResults, "results");
        this.results = fullDocumentProcessResults;
      }

      @Override
      public boolean equals(Object obj) {
        if (this == obj) {
          return true;
        }
        return (obj instanceof Full) && Intrinsics.areEqual(this.results, ((Full) obj).results);
      }

      @Override
      public int hashCode() {
        return this.results.hashCode();
      }

      @Override
      public String toString() {
        StringBuilder sb = new StringBuilder("Full(results=");
        sb.append(this.results);
        sb.append(')');
        return sb.toString();
      }
    }

    /**
     * A one-page record: pages is a map with the single entry pageIndex to page, or an empty map
     * when page is null, so every bar and beat query then sees no pages and totals are 0.
     */
    public static final class Single extends DocumentProcessResults {
      public final SinglePageDocumentProcessResults results;

      public Single(SinglePageDocumentProcessResults singlePageDocumentProcessResults) {
        super(singlePageDocumentProcessResults.documentId, singlePageDocumentProcessResults.processDate, singlePageDocumentProcessResults.readScoreInfo, singlePageDocumentProcessResults.processResult, singlePageDocumentProcessResults.page != null ? FeatureModelKt.mapOf(new Pair<>(Integer.valueOf(singlePageDocumentProcessResults.pageIndex), singlePageDocumentProcessResults.page)) : Collections.emptyMap());
        Intrinsics.checkNotNullParameter(singlePageDocumentProcessResults, "results");
        this.results = singlePageDocumentProcessResults;
      }

      @Override
      public boolean equals(Object obj) {
        if (this == obj) {
          return true;
        }
        return (obj instanceof Single) && Intrinsics.areEqual(this.results, ((Single) obj).results);
      }

      @Override
      public int hashCode() {
        return this.results.hashCode();
      }

      @Override
      public String toString() {
        StringBuilder sb = new StringBuilder("Single(results=");
        sb.append(this.results);
        sb.append(')');
        return sb.toString();
      }
    }

    /**
     * Holds score-wide bar indices; firstTimeBarIndex may be null, and equals and hashCode treat
     * null as an ordinary value that contributes 0 to the hash.
     */
    public static final class Repeat {
      public final int beginScoreBarIndex;
      public final Integer firstTimeBarIndex;
      public final int endScoreBarIndex;

      public Repeat(int beginScoreBarIndex, int endScoreBarIndex, Integer firstTimeBarIndex) {
        this.beginScoreBarIndex = beginScoreBarIndex;
        this.endScoreBarIndex = endScoreBarIndex;
        this.firstTimeBarIndex = firstTimeBarIndex;
      }

      public boolean equals(Object obj) {
        if (this == obj) {
          return true;
        }
        if (!(obj instanceof Repeat)) {
          return false;
        }
        Repeat repeat = (Repeat) obj;
        return this.beginScoreBarIndex == repeat.beginScoreBarIndex && this.endScoreBarIndex == repeat.endScoreBarIndex && Intrinsics.areEqual(this.firstTimeBarIndex, repeat.firstTimeBarIndex);
      }

      public int hashCode() {
        int hashCode = ((this.beginScoreBarIndex * 31) + this.endScoreBarIndex) * 31;
        Integer num = this.firstTimeBarIndex;
        return hashCode + (num == null ? 0 : num.hashCode());
      }

      public String toString() {
        StringBuilder sb = new StringBuilder("Repeat(beginScoreBarIndex=");
        sb.append(this.beginScoreBarIndex);
        sb.append(", endScoreBarIndex=");
        sb.append(this.endScoreBarIndex);
        sb.append(", firstTimeBarIndex=");
        sb.append(this.firstTimeBarIndex);
        sb.append(')');
        return sb.toString();
      }
    }

    /**
     * Moshi builds this class's JSON adapter from code generation; the Lazy fields carry derived
     * values that equals, hashCode and toString ignore.
     */
    @JsonClass(generateAdapter = true)
    public static final class PageProcessResults {
        public final List<DocumentConfig.Page.DocumentBar> bars;
        public final Lazy barCount$delegate;
        public final Lazy barGroups$delegate;
        public final Lazy beatCount$delegate;
        public final Lazy firstBarIndex$delegate;
        public final Lazy lastBarIndex$delegate;
        public final int processError;
        public final DocumentConfig.Page.PageSize processedPageSize;
        public final int processStatusBits;
        public final int staffCount;
        public final Lazy leftmostBar$delegate;
        public final Lazy rightmostBar$delegate;
        public final Lazy statusBitOne$delegate;

        public PageProcessResults(List<DocumentConfig.Page.DocumentBar> bars, int processError,
                DocumentConfig.Page.PageSize processedPageSize, int processStatusBits, int staffCount) {
            Intrinsics.checkNotNullParameter(bars, "bars");
            Intrinsics.checkNotNullParameter(processedPageSize, "processedPageSize");
            this.bars = bars;
            this.processError = processError;
            this.processedPageSize = processedPageSize;
            this.processStatusBits = processStatusBits;
            this.staffCount = staffCount;
            // Picks the bar whose left barline has the smallest x; the strict comparison keeps the
            // earliest bar on ties, and an empty list gives null.
            final class LeftmostBar extends Lambda implements Function0 {
                LeftmostBar() {
                    super(0);
                }

                @Override
                public DocumentConfig.Page.DocumentBar invoke() {
                    DocumentConfig.Page.DocumentBar obj;
                    Iterator<DocumentConfig.Page.DocumentBar> it = PageProcessResults.this.bars.iterator();
                    if (it.hasNext()) {
                        DocumentConfig.Page.DocumentBar next = it.next();
                        if (it.hasNext()) {
                            float x = next.leftBarline.x;
                            do {
                                DocumentConfig.Page.DocumentBar candidate = it.next();
                                float candidateX = candidate.leftBarline.x;
                                // Float.compare orders -0.0 below 0.0 and NaN above every other
                                // value, so a bar with a NaN x is chosen only if all of them are
                                // NaN.
                                if (Float.compare(x, candidateX) > 0) {
                                    next = candidate;
                                    x = candidateX;
                                }
                            } while (it.hasNext());
                            obj = next;
                        } else {
                            obj = next;
                        }
                        return obj;
                    }
                    obj = null;
                    return obj;
                }
            }
            this.leftmostBar$delegate = FeatureModelKt.lazy(new LeftmostBar());
            // Picks the bar whose right barline has the largest x; ties keep the earliest bar and
            // an empty list gives null.
            final class RightmostBar extends Lambda implements Function0 {
                RightmostBar() {
                    super(0);
                }

                @Override
                public DocumentConfig.Page.DocumentBar invoke() {
                    DocumentConfig.Page.DocumentBar obj;
                    Iterator<DocumentConfig.Page.DocumentBar> it = PageProcessResults.this.bars.iterator();
                    if (it.hasNext()) {
                        DocumentConfig.Page.DocumentBar next = it.next();
                        if (it.hasNext()) {
                            float x = next.rightBarline.x;
                            do {
                                DocumentConfig.Page.DocumentBar candidate = it.next();
                                float candidateX = candidate.rightBarline.x;
                                if (Float.compare(x, candidateX) < 0) {
                                    next = candidate;
                                    x = candidateX;
                                }
                            } while (it.hasNext());
                            obj = next;
                        } else {
                            obj = next;
                        }
                        return obj;
                    }
                    obj = null;
                    return obj;
                }
            }
            this.rightmostBar$delegate = FeatureModelKt.lazy(new RightmostBar());
            // The first index is 0 whenever any bar exists and null otherwise.
            final class FirstBarIndex extends Lambda implements Function0 {
                FirstBarIndex() {
                    super(0);
                }

                @Override
                public Integer invoke() {
                    if (!PageProcessResults.this.bars.isEmpty()) {
                        return 0;
                    }
                    return null;
                }
            }
            this.firstBarIndex$delegate = FeatureModelKt.lazy(new FirstBarIndex());
            // The last index is size - 1, e.g. 2 for three bars, and null for an empty list.
            final class LastBarIndex extends Lambda implements Function0 {
                LastBarIndex() {
                    super(0);
                }

                @Override
                public Integer invoke() {
                    if (!PageProcessResults.this.bars.isEmpty()) {
                        return Integer.valueOf(PageProcessResults.this.bars.size() - 1);
                    }
                    return null;
                }
            }
            this.lastBarIndex$delegate = FeatureModelKt.lazy(new LastBarIndex());
            // Groups consecutive bars into rows: a new row starts where a bar's left barline lies left of
            // the previous bar's; each group holds its first and last bar index and the union of the bar bounds.
            final class BarGroups extends Lambda implements Function0 {
                BarGroups() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    DocumentConfig.Page.DocumentBar previousBar;
                    DocumentConfig.Page.Rect rect;
                    final ArrayList arrayList;
                    arrayList = new ArrayList();
                    List<DocumentConfig.Page.DocumentBar> barList = PageProcessResults.this.bars;
                    if (!barList.isEmpty()) {
                        // The first bar's bounds seed the running rectangle for the first group.
                        rect = CollectionsKt.first(barList).getBounds();
                        previousBar = null;
                        int groupStart = 0;
                        int barIndex = 0;
                        for (final DocumentConfig.Page.DocumentBar bar : barList) {
                            if (previousBar != null) {
                                boolean hasBounds = true;
                                // The comparison is strict, so a bar whose left barline sits at
                                // the same x as the previous one stays in the same row. With left
                                // x values 10, 50, 90, 10, 50 the groups are bars 0 to 2 and bars
                                // 3 to 4.
                                if (bar.leftBarline.x < previousBar.leftBarline.x) {
                                    // barIndex has not yet been advanced, so barIndex - 1 is the
                                    // previous bar, the last one in the closing group.
                                    arrayList.add(new Triple(Integer.valueOf(groupStart), Integer.valueOf(barIndex - 1), rect));
                                    rect = bar.getBounds();
                                    groupStart = barIndex;
                                } else {
                                    DocumentConfig.Page.Rect bounds = bar.getBounds();
                                    // A bar with no bounds is still counted in its group but adds
                                    // nothing to the rectangle.
                                    if (bounds == null) {
                                        hasBounds = false;
                                    }
                                    if (hasBounds) {
                                        // Union of the two rectangles: the far edges are x + width
                                        // and y + height, so (0, 0, 10, 10) joined with (5, 2, 10,
                                        // 10) gives (0, 0, 15, 12).
                                        float min = Math.min(rect.x, bounds.x);
                                        float min2 = Math.min(rect.y, bounds.y);
                                        rect = new DocumentConfig.Page.Rect(min, min2, Math.max(rect.x + rect.width, bounds.x + bounds.width) - min, Math.max(rect.y + rect.height, bounds.y + bounds.height) - min2);
                                    }
                                }
                            }
                            barIndex++;
                            previousBar = bar;
                        }
                        // The loop only closes a group when a new row starts, so the last group is
                        // closed here; an empty bar list skips this and yields an empty list.
                        arrayList.add(new Triple(Integer.valueOf(groupStart), Integer.valueOf(barIndex - 1), rect));
                    }

                    return arrayList;
                }
            }
            this.barGroups$delegate = FeatureModelKt.lazy(new BarGroups());

            final class StatusBitOne extends Lambda implements Function0 {
                StatusBitOne() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    // Passes the page's status bits with the value 1 to hasFlag.
                    return FeatureModelKt.hasFlag(PageProcessResults.this.processStatusBits, 1);
                }
            }
            this.statusBitOne$delegate = FeatureModelKt.lazy(new StatusBitOne());
            // The count is the number of bars in the list.
            final class BarCount extends Lambda implements Function0 {
                BarCount() {
                    super(0);
                }

                @Override
                public Integer invoke() {
                    return Integer.valueOf(PageProcessResults.this.bars.size());
                }
            }
            this.barCount$delegate = FeatureModelKt.lazy(new BarCount());
            final class BeatCount extends Lambda implements Function0 {
                BeatCount() {
                    super(0);
                }

                /**
                 * Adds numBeats of every bar on the page; no bars gives 0.
                 */
                @Override
                public final Integer invoke() {
                    int total = 0;
                    for (DocumentConfig.Page.DocumentBar bar : PageProcessResults.this.bars) {
                        total += bar.numBeats;
                    }
                    return Integer.valueOf(total);
                }
            }
            this.beatCount$delegate = FeatureModelKt.lazy(new BeatCount());
        }

        /**
         * Result of findBarForBeat: the bar's index on the page, the bar, and the beat, counted
         * from the page start, at which the bar begins.
         */
        public static final class BarForBeat {
            public final DocumentConfig.Page.DocumentBar bar;
            public final int barStartBeat;
            public final int pageBarIndex;

            public BarForBeat(int pageBarIndex, DocumentConfig.Page.DocumentBar documentBar, int barStartBeat) {
                Intrinsics.checkNotNullParameter(documentBar, "bar");
                this.pageBarIndex = pageBarIndex;
                this.bar = documentBar;
                this.barStartBeat = barStartBeat;
            }

            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof BarForBeat)) {
                    return false;
                }
                BarForBeat barForBeat = (BarForBeat) obj;
                return this.pageBarIndex == barForBeat.pageBarIndex && Intrinsics.areEqual(this.bar, barForBeat.bar) && this.barStartBeat == barForBeat.barStartBeat;
            }

            public int hashCode() {
                return ((this.bar.hashCode() + (this.pageBarIndex * 31)) * 31) + this.barStartBeat;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder("BarForBeat(pageBarIndex=");
                sb.append(this.pageBarIndex);
                sb.append(", bar=");
                sb.append(this.bar);
                sb.append(", barStartBeat=");
                sb.append(this.barStartBeat);
                sb.append(')');
                return sb.toString();
            }
        }

        /**
         * Sums numBeats of the bars before barIndex on this page; barIndex 0 gives 0, and subList
         * throws IndexOutOfBoundsException when barIndex is negative or above the bar count. With
         * numBeats [4, 4, 3], beatsBeforeBar(2) is 8.
         */
        public final int beatsBeforeBar(int barIndex) {
            Iterator<DocumentConfig.Page.DocumentBar> it = this.bars.subList(0, barIndex).iterator();
            int count = 0;
            while (it.hasNext()) {
                count += it.next().numBeats;
            }
            return count;
        }

        public final int barCount() {
            return ((Number) this.barCount$delegate.getValue()).intValue();
        }

        /**
         * Walks every bar and keeps the last one whose start beat is at or below beat. With
         * numBeats [4, 4, 3] the start beats are 0, 4 and 8, so beat 5 gives bar 1 starting at 4;
         * a beat past the page's end still gives the last bar, while a negative beat or an empty
         * page gives null.
         */
        public final BarForBeat findBarForBeat(int beat) {
            IndexedValue<DocumentConfig.Page.DocumentBar> found = null;
            Iterator<IndexedValue<DocumentConfig.Page.DocumentBar>> it = CollectionsKt.withIndex(this.bars).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                IndexedValue<DocumentConfig.Page.DocumentBar> next = it.next();
                // Later matches overwrite earlier ones, so with zero-beat bars, as in [4, 0, 3]
                // with start beats 0, 4, 4, beat 4 lands on bar 2 rather than bar 1.
                if (beat >= beatsBeforeBar(next.getIndex())) {
                    found = next;
                }
            }
            if (found == null) {
                return null;
            }
            return new BarForBeat(found.getIndex(), found.getValue(), beatsBeforeBar(found.getIndex()));
        }

        public final int beatCount() {
            return ((Number) this.beatCount$delegate.getValue()).intValue();
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PageProcessResults)) {
                return false;
            }
            PageProcessResults pageProcessResults = (PageProcessResults) obj;
            // Compares only the five constructor values; the Lazy-held derived values follow from
            // them.
            return Intrinsics.areEqual(this.bars, pageProcessResults.bars) && this.processError == pageProcessResults.processError && Intrinsics.areEqual(this.processedPageSize, pageProcessResults.processedPageSize) && this.processStatusBits == pageProcessResults.processStatusBits && this.staffCount == pageProcessResults.staffCount;
        }

        public int hashCode() {
            return (((((((this.bars.hashCode() * 31) + this.processError) * 31) + this.processedPageSize.hashCode()) * 31) + this.processStatusBits) * 31) + this.staffCount;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("PageProcessResults(bars=");
            sb.append(this.bars);
            sb.append(", processError=");
            sb.append(this.processError);
            sb.append(", processedPageSize=");
            sb.append(this.processedPageSize);
            sb.append(", processStatusBits=");
            sb.append(this.processStatusBits);
            sb.append(", staffCount=");
            sb.append(this.staffCount);
            sb.append(')');
            return sb.toString();
        }
    }

    public static final class PlayPosition {
        public final int pageIndex;
        public final int scoreBarIndex;
        public final float positionInBar;

        public PlayPosition(int pageIndex, int scoreBarIndex, float positionInBar) {
            this.pageIndex = pageIndex;
            this.scoreBarIndex = scoreBarIndex;
            this.positionInBar = positionInBar;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PlayPosition)) {
                return false;
            }
            PlayPosition playPosition = (PlayPosition) obj;
            // Boxed Float equality compares bit patterns, so NaN equals NaN and 0.0 differs from
            // -0.0, which keeps equals in step with the floatToIntBits hash.
            return this.pageIndex == playPosition.pageIndex && this.scoreBarIndex == playPosition.scoreBarIndex && Intrinsics.areEqual((Object) Float.valueOf(this.positionInBar), (Object) Float.valueOf(playPosition.positionInBar));
        }

        public int hashCode() {
            return ((((this.pageIndex * 31) + this.scoreBarIndex) * 31) + Float.floatToIntBits(this.positionInBar));
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("PlayPosition(pageIndex=");
            sb.append(this.pageIndex);
            sb.append(", scoreBarIndex=");
            sb.append(this.scoreBarIndex);
            sb.append(", positionInBar=");
            sb.append(this.positionInBar);
            sb.append(')');
            return sb.toString();
        }
    }

    /**
     * Every method maps a null argument to a null result before reaching Moshi, so the nonNull()
     * adapters never receive null.
     */
    public static final class ProcessConverter {
        /**
         * Malformed text surfaces as JsonDataException via fromJson.
         */
        public final DocumentConfig.ReadScoreInfo decodeReadScoreInfo(String str) {
            if (str == null) {
                return null;
            }
            MoshiProvider moshiProvider = MoshiProvider.INSTANCE;
            return fromJson(MoshiProvider.moshi.adapter(DocumentConfig.ReadScoreInfo.class).nonNull(), str);
        }

        public final String encodePageResults(Map<Integer, PageProcessResults> map) {
            if (map == null) {
                return null;
            }
            MoshiProvider moshiProvider = MoshiProvider.INSTANCE;
            // The adapter is built for a Map type with Integer keys and PageProcessResults values;
            // Moshi writes map keys as JSON object names, so page indices appear as strings in the
            // text.
            return MoshiProvider.moshi.adapter(FeatureModelKt.parameterizedType(Map.class, Integer.class, PageProcessResults.class)).nonNull().toJson(map);
        }

        public final String encodePageProcessResults(PageProcessResults pageProcessResults) {
            if (pageProcessResults == null) {
                return null;
            }
            MoshiProvider moshiProvider = MoshiProvider.INSTANCE;
            // Only the five constructor values are serialized through the generated adapter; the
            // Lazy fields are rebuilt by the constructor when decoded.
            return MoshiProvider.moshi.adapter(PageProcessResults.class).nonNull().toJson(pageProcessResults);
        }

        public final String encodeReadScoreInfo(DocumentConfig.ReadScoreInfo readScoreInfo) {
            if (readScoreInfo == null) {
                return null;
            }
            MoshiProvider moshiProvider = MoshiProvider.INSTANCE;
            return MoshiProvider.moshi.adapter(DocumentConfig.ReadScoreInfo.class).nonNull().toJson(readScoreInfo);
        }

        // Moshi reports malformed text as an IOException; it is passed on as Moshi's unchecked JsonDataException.
        public static <T> T fromJson(JsonAdapter<T> adapter, String json) {
            try {
                return adapter.fromJson(json);
            } catch (IOException e) {
                throw new JsonDataException(e);
            }
        }
    }
}
