/*
 * Parses the JSON currently held in a shared reference into a document with process results, using
 * the given ID for it.
 */
package com.renvodor.playscore.model

import com.renvodor.playscore.model.database.DocumentConfigWithProcessResults
import com.renvodor.playscore.model.json.DocumentJson
import com.renvodor.playscore.model.json.MoshiInstance

import kotlin.jvm.internal.Ref

internal class ParseDocumentAction(
    private val json: Ref.ObjectRef<String>,
    private val documentId: String,
) {
    fun run(): DocumentConfigWithProcessResults? {
        return MoshiInstance.moshi
            .adapter(DocumentJson::class.java)
            .nonNull()
            .fromJson(json.element)
            ?.let {
                DocumentJson.toDocument(it, documentId)
            }
    }
}
