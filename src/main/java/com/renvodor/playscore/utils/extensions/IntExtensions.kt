/*
 * Bit-flag helpers; hasFlag requires all bits of flag, so 6.hasFlag(2) is true and 6.hasFlag(3)
 * false.
 */
package com.renvodor.playscore.utils.extensions

fun Int.setFlag(condition: Boolean, flag: Int) =
    if (condition) setFlag(flag) else this

fun Int.hasFlags(vararg flags: Int) = flags.all { hasFlag(it) }
fun Int.hasFlag(flag: Int) = this and flag == flag
fun Int.setFlag(flag: Int) = this or flag
