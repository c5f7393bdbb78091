/*
 * Formats a Period as localized text, building plural strings for its positive years, months and
 * days and joining them with a combining string resource chosen by which parts are present.
 */
package com.renvodor.playscore.utils.extensions

import android.content.Context
import com.renvodor.playscore.R
import java.time.Period

/**
 * Zero parts are left out: for Period.of(1, 0, 3) years and days are positive and months is zero,
 * so the result is the year_and_day string filled with the year and day plurals.
 */
fun Period.toHumanReadableString(context: Context) = when {
    years > 0 -> {
        // The count is passed twice, once to pick the plural form and once as the format argument
        // placed in the text.
        val yearsString = context.resources.getQuantityString(
            R.plurals.years, years, years
        )

        when {
            months > 0 -> {
                val monthsString = context.resources.getQuantityString(
                    R.plurals.months, months, months
                )

                when {
                    days > 0 -> {
                        val daysString = context.resources.getQuantityString(
                            R.plurals.days, days, days
                        )
                        context.getString(
                            R.string.year_and_month_and_day,
                            yearsString,
                            monthsString,
                            daysString
                        )
                    }
                    else -> context.getString(
                        R.string.year_and_month,
                        yearsString,
                        monthsString
                    )
                }
            }
            days > 0 -> {
                val daysString = context.resources.getQuantityString(
                    R.plurals.days, days, days
                )
                context.getString(
                    R.string.year_and_day,
                    yearsString,
                    daysString
                )
            }
            else -> yearsString
        }
    }
    // Reached only when years is not positive; when months is not positive either, days is
    // formatted alone, so an all-zero period gives the days plural for 0.
    months > 0 -> {
        val monthsString = context.resources.getQuantityString(
            R.plurals.months, months, months
        )

        when {
            days > 0 -> {
                val daysString = context.resources.getQuantityString(
                    R.plurals.days, days, days
                )
                context.getString(
                    R.string.month_and_day,
                    monthsString,
                    daysString
                )
            }
            else -> monthsString
        }
    }
    else -> context.resources.getQuantityString(
        R.plurals.days, days, days
    )
}
