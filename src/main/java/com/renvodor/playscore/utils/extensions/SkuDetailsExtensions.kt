/*
 * Drops everything from the first opening parenthesis onward, then trims whitespace.
 */
package com.renvodor.playscore.utils.extensions

import com.android.billingclient.api.SkuDetails

val SkuDetails.trimmedTitle: String
    get() = title.substringBefore("(").trim()
