/*
 * Carries three required navigation arguments, two string arrays of document ids and a result key,
 * to and from a Bundle keyed by property name. fromBundle reads them in declaration order and
 * throws IllegalArgumentException at the first key that is missing or maps to null; none of them
 * has a default.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class DeleteDocumentsDialogFragmentArgs(
  val documentIds: Array<String>,
  val lockedDocumentIds: Array<String>,
  val resultKey: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putStringArray("documentIds", this.documentIds)
    result.putStringArray("lockedDocumentIds", this.lockedDocumentIds)
    result.putString("resultKey", this.resultKey)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DeleteDocumentsDialogFragmentArgs {
      bundle.setClassLoader(DeleteDocumentsDialogFragmentArgs::class.java.classLoader)
      // A missing key and a null value get distinct messages, which tells an omitted argument
      // apart from one explicitly set to null.
      val __documentIds : Array<String>?
      if (bundle.containsKey("documentIds")) {
        __documentIds = bundle.getStringArray("documentIds")
        if (__documentIds == null) {
          throw IllegalArgumentException("Argument \"documentIds\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"documentIds\" is missing and does not have an android:defaultValue")
      }
      // A Bundle with documentIds but no lockedDocumentIds fails here even when nothing is locked;
      // an empty array must be passed instead.
      val __lockedDocumentIds : Array<String>?
      if (bundle.containsKey("lockedDocumentIds")) {
        __lockedDocumentIds = bundle.getStringArray("lockedDocumentIds")
        if (__lockedDocumentIds == null) {
          throw IllegalArgumentException("Argument \"lockedDocumentIds\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lockedDocumentIds\" is missing and does not have an android:defaultValue")
      }
      // This key is checked last, so if all three keys are missing the error names documentIds.
      val __resultKey : String?
      if (bundle.containsKey("resultKey")) {
        __resultKey = bundle.getString("resultKey")
        if (__resultKey == null) {
          throw IllegalArgumentException("Argument \"resultKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"resultKey\" is missing and does not have an android:defaultValue")
      }
      return DeleteDocumentsDialogFragmentArgs(__documentIds, __lockedDocumentIds, __resultKey)
    }
  }
}
