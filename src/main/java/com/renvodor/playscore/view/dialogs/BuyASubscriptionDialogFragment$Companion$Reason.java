package com.renvodor.playscore.view.dialogs;

/**
 * The reason why the user is invited to buy a subscription.
 */
public enum BuyASubscriptionDialogFragment$Companion$Reason {
    /**
     * Every constant needs a case in BuyASubscriptionDialogFragment.onViewCreated. Otherwise
     * showing the dialog throws.
     */
    ON_BUILD_TOO_MANY_STAVES,
    ON_IMPORT_PDF,
    ON_IMPORT_JPEG,
    ON_UNLOCK_PDF,
    ON_UNLOCK_MULTI_PAGE,
    ON_UNLOCK_TOO_MANY_STAVES,
    ON_EXPORT_XML,
    ON_EXPORT_MIDI,
    ON_TRANSPOSE
}
