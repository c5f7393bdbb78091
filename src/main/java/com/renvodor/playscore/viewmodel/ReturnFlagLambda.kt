/*
 * Constant function: whatever Boolean comes in, the constructor flag comes out.
 */
package com.renvodor.playscore.viewmodel

class ReturnFlagLambda(private val flag: Boolean) : (Boolean) -> Boolean {
    override fun invoke(p1: Boolean): Boolean {
        return flag
    }
}
