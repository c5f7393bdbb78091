/*
 * A function object that adds one to the given integer, so 4 gives 5.
 */
package app.model.document

internal object PageNumberIncrement : (Int) -> Int by { it + 1 }
