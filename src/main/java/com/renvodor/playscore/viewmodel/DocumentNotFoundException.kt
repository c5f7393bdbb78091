/*
 * Exception signalling that a requested document could not be found.
 */
package com.renvodor.playscore.viewmodel

internal class DocumentNotFoundException(message: String) : Exception(message)
