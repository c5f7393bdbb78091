/*
 * A function object that returns its integer argument increased by one.
 */
package app.model.document

internal object PageIndexIncrement : (Int) -> Int by { it + 1 }
