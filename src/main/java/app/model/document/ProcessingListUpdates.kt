package app.model.document

import com.renvodor.playscore.model.AddDocumentProcessing
import com.renvodor.playscore.model.RemoveDocumentProcessing
import com.renvodor.playscore.model.SetPageProcessingFlagUpdate

// The updates of the processing list and page map, under the names that EnqueueJob and
// DocumentProcessor give them.
internal typealias AddToSet = AddDocumentProcessing
internal typealias RemoveFromSet = RemoveDocumentProcessing
internal typealias PutInMap = SetPageProcessingFlagUpdate
