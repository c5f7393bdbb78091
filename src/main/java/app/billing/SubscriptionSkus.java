package app.billing;

import java.util.List;

import n.n.g;

public final class SubscriptionSkus {
    public static final SubscriptionSkus INSTANCE = new SubscriptionSkus();

    /**
     * allSkus must stay the union of the two lists below, monthly before yearly, so that it stays
     * in step with them.
     */
    public static final List<String> allSkus = g.p("subscription.productivity.monthly", "subscription.productivity.yearly", "subscription.professional.monthly", "subscription.professional.yearly");
    public static final List<String> productivitySkus = g.p("subscription.productivity.monthly", "subscription.productivity.yearly");
    public static final List<String> professionalSkus = g.p("subscription.professional.monthly", "subscription.professional.yearly");
}
