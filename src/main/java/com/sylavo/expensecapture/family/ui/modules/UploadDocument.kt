/*
 * Uploads a picked file to storage, then records it as a shared document of the family, reporting
 * progress and errors through Compose states owned by the caller. The value of a successful
 * storage result becomes the document's storage path.
 */
package com.sylavo.expensecapture.family.ui.modules

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.sylavo.expensecapture.family.data.DocumentStorageRepository
import com.sylavo.expensecapture.family.data.FamilyResult
import com.sylavo.expensecapture.family.data.SharedDocumentRepository
import com.sylavo.expensecapture.family.model.SharedDocument

internal suspend fun uploadDocument(
    repository: SharedDocumentRepository,
    storageRepository: DocumentStorageRepository,
    familyId: String,
    currentUserId: String,
    currentUserName: String,
    uri: Uri,
    name: String,
    uploading: MutableState<Boolean>,
    error: MutableState<String?>,
    context: Context
) {
    // Each branch below clears the uploading flag; error is set only on failure and cleared only
    // after the record is added.
    when (val r = storageRepository.upload(context, familyId, uri, name)) {
        is FamilyResult.Success -> {
            val doc = SharedDocument(
                familyId = familyId,
                name = name,
                storagePath = r.value,
                createdByUserId = currentUserId,
                createdAt = System.currentTimeMillis()
            )
            repository.add(doc, currentUserName)
            error.value = null
            uploading.value = false
        }
        is FamilyResult.Failure -> {
            error.value = r.message
            uploading.value = false
        }
        else -> {
            // Any other result kind ends the upload without changing error.
            uploading.value = false
        }
    }
}
