/*
 * Adds one to its argument, so 4 gives 5; Int.MAX_VALUE wraps around.
 */
package com.renvodor.playscore.model

internal object ImageImportIncrement : (Int) -> Int {
    override fun invoke(p1: Int) = p1 + 1
}
