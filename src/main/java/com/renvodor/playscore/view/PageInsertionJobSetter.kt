/*
 * Wraps a mutable Job property reference as a one-argument function; each call assigns the given
 * job, null included.
 */
package com.renvodor.playscore.view

import kotlinx.coroutines.Job
import kotlin.reflect.KMutableProperty0

internal class PageInsertionJobSetter(private val property: KMutableProperty0<Job?>) : (Job?) -> Unit {
    override operator fun invoke(job: Job?) {
        property.set(job)
    }
}
