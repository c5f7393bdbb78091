/*
 * Converts between a generic JSON map and the versioned document model by dispatching on the
 * document's version. fromJson decodes only the "version" entry, takes its hi number, and hands
 * the whole map to the DocumentJson1 adapter when that number is 1. toJson picks the adapter from
 * the document's runtime class. Both fetch adapters from MoshiProvider's shared Moshi on each
 * call.
 */
package com.renvodor.playscore.model.json;

import app.codec.MoshiProvider;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * JSON model classes for document
 */
public abstract class DocumentJson {
    public static final DocumentJson EMPTY = null;
    public static final String TAG = ((ClassReference) Reflection.getOrCreateKotlinClass(DocumentJson.class)).getSimpleName();
    
    /**
     * Document JSON adapter
     */
    public static final class DocumentJsonAdapter {
        @FromJson
        public final DocumentJson fromJson(Map<String, ? extends Object> json) {
            Intrinsics.checkNotNullParameter(json, "json");
            String tag = TAG;
            Intrinsics.stringPlus("Deserializing document from json ", json);
            MoshiProvider provider = MoshiProvider.INSTANCE;
            Moshi moshi = MoshiProvider.moshi;
            // Only the "version" entry is decoded here; the version-specific adapter later
            // receives the entire map, "version" included.
            VersionJson versionJson = (VersionJson)moshi.adapter(VersionJson.class).fromJsonValue(json.get("version"));
            int version = 0;
            
            // A missing or null version entry, or a null hi, leaves version at 0 and falls through
            // to the unrecognized-version exception.
            if(versionJson != null) {
                Integer number = versionJson.hi;
                if(number !=null) {
                    version = number.intValue();
                }
                
                if(version == 1) {
                    DocumentJson1 documentJson = (DocumentJson1)moshi.adapter(DocumentJson1.class).fromJsonValue(json);
                    
                    if(documentJson!= null) {
                        return documentJson;
                    }
                    throw new JsonDataException("Unable to deserialize document at version 1");
                }
            }
            // Any number other than 1 ends here; the message shows the decoded VersionJson, or
            // null when there was none.
            throw new JsonDataException(Intrinsics.stringPlus("Unrecognized document version: ", versionJson));
        }
        
        @ToJson
        public final Object toJson(DocumentJson document) {
            Intrinsics.checkNotNullParameter(document, "document");
            String tag = TAG;
            Intrinsics.stringPlus("Serializing document to json ", document);
            MoshiProvider provider = MoshiProvider.INSTANCE;
            Moshi moshi = MoshiProvider.moshi;
            if (document instanceof DocumentJson1) {
                return moshi.adapter(DocumentJson1.class).toJsonValue((DocumentJson1) document);
            }
            // Reached for any DocumentJson subclass other than DocumentJson1, since no other
            // version has a branch.
            throw new NoWhenBranchMatchedException();
        }
  
    }
}
