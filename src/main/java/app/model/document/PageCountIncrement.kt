/*
 * A function object that maps an integer to that integer plus one.
 */
package app.model.document

internal object PageCountIncrement : (Int) -> Int by { it + 1 }
