/*
 * Fixed lists of subscription product ids, split by tier, with one list holding all of them.
 */
package app.billing;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SubscriptionSkus {
    public static final SubscriptionSkus INSTANCE = new SubscriptionSkus();

    /**
     * Holds the four ids of the two tier lists below, productivity pair first, each pair monthly
     * then yearly.
     */
    public static final List<String> allSkus = CollectionsKt.listOf("subscription.productivity.monthly", "subscription.productivity.yearly", "subscription.professional.monthly", "subscription.professional.yearly");
    public static final List<String> productivitySkus = CollectionsKt.listOf("subscription.productivity.monthly", "subscription.productivity.yearly");
    public static final List<String> professionalSkus = CollectionsKt.listOf("subscription.professional.monthly", "subscription.professional.yearly");
}
