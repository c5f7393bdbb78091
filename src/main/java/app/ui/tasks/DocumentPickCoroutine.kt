/*
 * Hands a picked URI to the fragment as a successfully obtained photo.
 */
package app.ui.tasks

import android.net.Uri
import com.renvodor.playscore.view.DocumentFragment

suspend inline fun documentPickCoroutine(fragment: DocumentFragment, uri: Uri) {
    fragment.successfullyObtainedPhoto(uri)

}
