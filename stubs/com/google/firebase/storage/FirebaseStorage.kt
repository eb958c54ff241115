// Stand-in for Firebase Storage: keeps uploaded files under the app's files dir (firebase-storage/).
package com.google.firebase.storage

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

class FirebaseStorage private constructor(private val root: File) {
    val reference get() = StorageReference(root, "")

    companion object {
        // Like the real SDK, it finds the application itself rather than being handed a Context.
        @JvmStatic fun getInstance(): FirebaseStorage {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
            return FirebaseStorage(File(app.filesDir, "firebase-storage"))
        }
    }
}

class StorageReference internal constructor(private val root: File, val path: String) {
    private val file get() = File(root, path)

    fun child(name: String) = StorageReference(root, "$path/$name".trim('/'))

    fun putStream(stream: InputStream): Task<Long> = try {
        file.parentFile!!.mkdirs()
        Tasks.forResult(file.outputStream().use { stream.copyTo(it) })
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(FileNotFoundException(path))
}
