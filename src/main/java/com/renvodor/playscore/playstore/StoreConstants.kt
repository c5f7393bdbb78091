/*
 * Defines four subscription product IDs as constants, groups them into an all-known list plus
 * productivity and professional lists, and holds the Play Store subscription-page links.
 */
package com.renvodor.playscore.playstore

object StoreConstants {

  const val SKU_PRODUCTIVITY_MONTHLY = "subscription.productivity.monthly"
  const val SKU_PRODUCTIVITY_YEARLY = "subscription.productivity.yearly"

  const val SKU_PROFESSIONAL_MONTHLY = "subscription.professional.monthly"
  const val SKU_PROFESSIONAL_YEARLY = "subscription.professional.yearly"


  /**
   * Each of the four IDs appears here once; the two tier lists below each take two of them.
   */
  val KNOWN_SUBSCRIPTION_SKUS = listOf(
    SKU_PRODUCTIVITY_MONTHLY,
    SKU_PRODUCTIVITY_YEARLY,
    SKU_PROFESSIONAL_MONTHLY,
    SKU_PROFESSIONAL_YEARLY
  )

  val PRODUCTIVITY_SUBSCRIPTION_SKUS = listOf(
    SKU_PRODUCTIVITY_MONTHLY, SKU_PRODUCTIVITY_YEARLY
  )

  val PROFESSIONAL_SUBSCRIPTION_SKUS = listOf(
    SKU_PROFESSIONAL_MONTHLY, SKU_PROFESSIONAL_YEARLY
  )

  const val PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions"
  /**
   * Format string whose two %s slots are filled in order: the subscription ID first, then the app
   * package name.
   */
  const val PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s"

}
