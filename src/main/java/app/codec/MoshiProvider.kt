/*
 * Builds one shared Moshi instance with the document and metadata adapters and an RFC 3339 Date
 * adapter that passes null through unchanged.
 */
package app.codec

import com.renvodor.playscore.model.json.DocumentJson
import com.renvodor.playscore.model.json.MetadataJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date

object MoshiProvider {
    @JvmField
    val moshi: Moshi = Moshi.Builder()
        .add(DocumentJson.DocumentJsonAdapter())
        .add(MetadataJson.MetadataJsonAdapter())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .build()
}
