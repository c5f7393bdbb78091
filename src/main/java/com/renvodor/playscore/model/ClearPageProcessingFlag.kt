package com.renvodor.playscore.model

/**
 * Remove the page-processing entry for document [documentId] from the map
 */
internal class ClearPageProcessingFlag(private val documentId: String) :
    (Map<String, Int>) -> Map<String, Int> {
    override fun invoke(map: Map<String, Int>): Map<String, Int> {
        // Returns a new map; the input map is left unchanged.
        return map.toMutableMap().apply { remove(documentId) }
    }
}
