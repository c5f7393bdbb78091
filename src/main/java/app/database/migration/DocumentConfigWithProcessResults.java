/*
 * Holds a document's config together with its stored process results and quarantine info, and
 * derives document-level and page-level status from them. The constructor wraps the two raw result
 * rows in DocumentProcessResults.Full and .Single views. getProcessStatus and getPageStatus read
 * only the full view, and quarantine info overrides both. equals, hashCode and toString cover the
 * four constructor values, not the derived views, and copy rebuilds through the constructor so the
 * views always match the raw rows.
 */
package app.database.migration;

import com.renvodor.playscore.model.database.DocumentConfig;
import com.renvodor.playscore.model.database.DocumentProcessResults;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

public final class DocumentConfigWithProcessResults {
    public enum DocumentProcessStatus
     {
        UNPROCESSED,
        PROCESS_FAILED,
        PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE,
        PROCESS_POSSIBLE_CRASH,
        PROCESS_SUCCEEDED_WITH_MUSIC,
        PROCESS_SUCCEEDED_NO_MUSIC
    }

    public enum PageProcessStatus
     {
        UNKNOWN,
        UNPROCESSED,
        PROCESSED_WITH_ERROR,
        PROCESSED_HAS_MUSIC,
        PROCESSED_NO_MUSIC,
        POSSIBLE_CRASH
    }
    public DocumentConfigWithProcessResults(DocumentConfig config,
                                     FullDocumentProcessResults fullResultsInternal,
                                     SinglePageDocumentProcessResults singlePageResultsInternal,
                                     DocumentQuarantineInfo documentQuarantineInfo) {
        this.config = config;
        this.fullResultsInternal = fullResultsInternal;
        this.singlePageResultsInternal = singlePageResultsInternal;
        this.documentQuarantineInfo = documentQuarantineInfo;
        // The views are built once here; a null raw row gives a null view, which getResults
        // returns and the status methods treat as unprocessed.
        this.fullResults = (fullResultsInternal == null) ? null : (new DocumentProcessResults.Full(fullResultsInternal));
        this.singlePageResults = (singlePageResultsInternal != null) ? (new DocumentProcessResults.Single(singlePageResultsInternal)) : null;
    }

    // Only config is taken from the arguments; the other values come from the original or are null
    public static DocumentConfigWithProcessResults copy(
        DocumentConfigWithProcessResults original,
        DocumentConfig config,
        FullDocumentProcessResults fullResultsInternal,
        SinglePageDocumentProcessResults singlePageResultsInternal,
        DocumentQuarantineInfo documentQuarantineInfo,
        int optionalArgs
    ) {
        // Bit flags pick values from the original: 1 takes its config, 2 its full results, 4 its
        // single-page results and 8 its quarantine info; a clear bit gives the config argument for
        // bit 1 and null for the others.
        if ((optionalArgs & 1) != 0) {
            config = original.config;
        }

        FullDocumentProcessResults copiedFullResults = (optionalArgs & 2) != 0 ? original.fullResultsInternal : null;
        SinglePageDocumentProcessResults copiedSinglePageResults = (optionalArgs & 4) != 0 ? original.singlePageResultsInternal : null;
        DocumentQuarantineInfo copiedQuarantineInfo = (optionalArgs & 8) != 0 ? original.documentQuarantineInfo : null;

        return new DocumentConfigWithProcessResults(config, copiedFullResults, copiedSinglePageResults, copiedQuarantineInfo);
    }

    // Kotlin callers' copy(config = ...): the same results with another config.
    public DocumentConfigWithProcessResults copy(DocumentConfig config) {
        // 14 is 2 + 4 + 8 with bit 1 clear, so the given config is used and all three result
        // values come from this object.
        return copy(this, config, null, null, null, 14);
    }

    public final DocumentConfig config;

    public final FullDocumentProcessResults fullResultsInternal;

    public final SinglePageDocumentProcessResults singlePageResultsInternal;

    public final DocumentQuarantineInfo documentQuarantineInfo;

    public final DocumentProcessResults.Full fullResults;
    public final DocumentProcessResults.Single singlePageResults;

    public DocumentProcessStatus getProcessStatus() {
        // Stays UNPROCESSED when there are no full results, or when some page is not fully
        // processed and the document-level processResult is 0.
        DocumentProcessStatus status = DocumentProcessStatus.UNPROCESSED;
        // Quarantine info wins over any stored results, whatever they say.
        if (documentQuarantineInfo != null) {
            return DocumentProcessStatus.PROCESS_POSSIBLE_CRASH;
        }
        DocumentProcessResults results = getResults(DocumentProcessResults.BarType.FULL);
        if (results == null) {
            return status;
        }
        // Every page must be PROCESSED_HAS_MUSIC or PROCESSED_NO_MUSIC; a config with zero pages
        // skips the loop, counts as all processed and ends as PROCESS_SUCCEEDED_NO_MUSIC.
        boolean allPagesProcessed = true;
        for (int pageIndex = 0; pageIndex < config.pages.size(); pageIndex++) {
            PageProcessStatus pageStatus = getPageStatus(pageIndex);
            if (pageStatus != PageProcessStatus.PROCESSED_HAS_MUSIC && pageStatus != PageProcessStatus.PROCESSED_NO_MUSIC) {
                allPagesProcessed = false;
                break;
            }
        }
        if (allPagesProcessed) {
            boolean hasMusic = false;
            for (int pageIndex = 0; pageIndex < config.pages.size(); pageIndex++) {
                if (getPageStatus(pageIndex) == PageProcessStatus.PROCESSED_HAS_MUSIC) {
                    hasMusic = true;
                    break;
                }
            }
            if (hasMusic) {
                status = DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC;
            } else {
                status = DocumentProcessStatus.PROCESS_SUCCEEDED_NO_MUSIC;
            }
        } else {
            // Once a page is unfinished or in error, the outcome comes from the document-level
            // code: 0 leaves UNPROCESSED, 5 gives the license status, and any other code such as 3
            // gives PROCESS_FAILED.
            int errorCode = results.processResult;
            if (errorCode != 0) {
                // 5: too many staffs for the license
                if (errorCode != 5) {
                    status = DocumentProcessStatus.PROCESS_FAILED;
                } else {
                    status = DocumentProcessStatus.PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE;
                }
            }
        }
        return status;
    }

    public DocumentProcessResults getResults(DocumentProcessResults.BarType barInfoType) {
        // Any BarType other than FULL or SINGLE_PAGE falls to the default and throws
        // NoWhenBranchMatchedException.
        switch (barInfoType) {
            case FULL:
                return fullResults;
            case SINGLE_PAGE:
                return singlePageResults;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public PageProcessStatus getPageStatus(int pageIndex) {
        PageProcessStatus unprocessed = PageProcessStatus.UNPROCESSED;
        // With quarantine info, only the page equal to possibleCrashProcessingPage is
        // POSSIBLE_CRASH and every other page is UNKNOWN; with a crash page of 2, page 2 gives
        // POSSIBLE_CRASH and page 0 gives UNKNOWN, and a null page number makes every page
        // UNKNOWN.
        if (documentQuarantineInfo != null) {
            Integer num = documentQuarantineInfo.possibleCrashProcessingPage;
            return (num == null || num.intValue() != pageIndex) ? PageProcessStatus.UNKNOWN : PageProcessStatus.POSSIBLE_CRASH;
        }
        DocumentProcessResults results = getResults(DocumentProcessResults.BarType.FULL);
        if (results == null) {
            return unprocessed;
        }
        // A null entry for the page counts as unprocessed, the same as having no full results.
        DocumentProcessResults.PageProcessResults pageProcessResults = results.pages.get(pageIndex);
        if (pageProcessResults == null) {
            return unprocessed;
        }
        // A non-zero processError gives PROCESSED_WITH_ERROR; with 0, the Boolean held by
        // statusBitOne$delegate picks HAS_MUSIC for true and NO_MUSIC for false.
        return pageProcessResults.processError == 0 ? ((Boolean) pageProcessResults.statusBitOne$delegate.getValue() ? PageProcessStatus.PROCESSED_HAS_MUSIC : PageProcessStatus.PROCESSED_NO_MUSIC) : PageProcessStatus.PROCESSED_WITH_ERROR;
    }

    // Returns the page size with or without rotation
    public DocumentConfig.Page.PageSize getRotatedPageSize(int pageIndex, DocumentConfig.Page.PageSize pageSize) {
        // A page with no rotateAngle counts as angle 0 and keeps its size.
        Float f = this.config.pages.get(pageIndex).rotateAngle;
        float floatValue = f == null ? 0.0f : f.floatValue();
        // Width and height swap when |angle| mod π lies between π/8 (about 0.393) and 7π/8. Example:
        // π/2 ≈ 1.571 swaps; 0.2 and 3.0 keep the size.
        double remainder = Math.abs(floatValue) % Math.PI;
        // The absolute value makes negative angles behave like positive ones, so -π/2 also swaps;
        // an angle exactly at π/8 or 7π/8 keeps the size because both bounds are strict.
        return !(floatValue == 0.0f) && remainder > Math.PI / 8 && remainder < Math.PI * 7 / 8 ? new DocumentConfig.Page.PageSize(pageSize.height, pageSize.width) : pageSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DocumentConfigWithProcessResults)) {
            return false;
        }
        DocumentConfigWithProcessResults other = (DocumentConfigWithProcessResults) o;
        // Only the four constructor values are compared; the Full and Single views follow from
        // them.
        if (!Objects.equals(config, other.config)) {
            return false;
        }
        if (!Objects.equals(fullResultsInternal, other.fullResultsInternal)) {
            return false;
        }
        if (!Objects.equals(singlePageResultsInternal, other.singlePageResultsInternal)) {
            return false;
        }
        if (!Objects.equals(documentQuarantineInfo, other.documentQuarantineInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // config is dereferenced, so hashCode needs a non-null config, while the other three
        // values may be null; fields are combined in the same order equals checks them.
        int result = config.hashCode() * 31;
        result = (result + (fullResultsInternal == null ? 0 : fullResultsInternal.hashCode())) * 31;
        result = (result + (singlePageResultsInternal == null ? 0 : singlePageResultsInternal.hashCode())) * 31;
        return result + (documentQuarantineInfo != null ? documentQuarantineInfo.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the raw constructor values, not the derived views or the status.
        return new StringBuilder("DocumentConfigWithProcessResults(config=").append(config).append(", fullResultsInternal=")
                .append(fullResultsInternal).append(", singlePageResultsInternal=").append(singlePageResultsInternal)
                .append(", documentQuarantineInfo=").append(documentQuarantineInfo).append(')').toString();
    }
}
