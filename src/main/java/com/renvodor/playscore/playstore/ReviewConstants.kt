/*
 * Holds two review-request limits: a 30-day minimum interval and a count of eight.
 */
package com.renvodor.playscore.playstore

import java.time.Duration

object ReviewConstants {
    val REQUEST_REVIEW_MIN_INTERVAL: Duration = Duration.ofDays(30)
    val REQUEST_REVIEW_ON_CREATE_IMPORT_COUNT = 8
}
