package com.sylavo.expensecapture.family.data

import android.content.Context
import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.tasks.await
import java.util.UUID

/**
 * Uploads document files to Firebase Storage and returns their download URL.
 */
class DocumentStorageRepository(
    private val storage: FirebaseStorage = FirebaseStorage.getInstance(),
) {
    /** Uploads the file at [fileUri] and returns its download URL. */
    suspend fun upload(
        context: Context,
        familyId: String,
        fileUri: Uri,
        fileName: String,
    ): FamilyResult<String> = try {
        // The random UUID prefix keeps two uploads with the same file name from overwriting each
        // other in the family's folder.
        val ref = storage.reference.child("families/$familyId/documents/${UUID.randomUUID()}-$fileName")
        // openInputStream can return null, and then nothing is uploaded. `use` closes the stream
        // once the upload finishes.
        context.contentResolver.openInputStream(fileUri)?.use { ref.putStream(it).await() }
            ?: return FamilyResult.Failure("Couldn't read the selected file")
        FamilyResult.Success(ref.downloadUrl.await().toString())
    } catch (e: Exception) {
        // Used when the exception has no message.
        FamilyResult.Failure(e.message ?: "Upload failed")
    }
}
