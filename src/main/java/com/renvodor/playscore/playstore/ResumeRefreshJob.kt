package com.renvodor.playscore.playstore

/**
 * Coroutine body run when the activity resumes: waits for the billing client,
 * queries the current purchases and passes them on for processing.
 */
internal class ResumeRefreshJob(
    private val client: PlayScoreBillingClient.PlayScoreBillingClientImpl,
) {
    suspend fun run() {
        // A missing session or a null purchase query ends the job without acknowledging anything.
        val session = client.billingClientFuture?.await() ?: return
        val purchases = client.queryPurchases(session) ?: return
        client.acknowledgePurchases(session, purchases)
    }
}
