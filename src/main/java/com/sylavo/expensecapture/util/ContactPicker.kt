/*
 * Provides a Compose hook that picks a phone entry from contacts and hands back its display name
 * and number. The returned function checks READ_CONTACTS first. If the permission is granted, it
 * launches a pick on phone rows directly. Otherwise it requests the permission, and a granted
 * result launches the same pick. The picked URI is read through a content query, and onPicked
 * fires only when a row with a number comes back.
 */
package com.sylavo.expensecapture.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/** Returns a function that opens the contact picker and reports name + phone. */
@Composable
fun rememberContactPhonePicker(
    onPicked: (name: String, phone: String) -> Unit,
): () -> Unit {
    val context = LocalContext.current

    val pickContactLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result: ActivityResult ->
        if (result.data == null) return@rememberLauncherForActivityResult
        // A cancelled pick, or a result without a URI, ends here with no callback.
        val uri = result.data?.data ?: return@rememberLauncherForActivityResult
        val picked = readPhoneFromContact(context, uri) ?: return@rememberLauncherForActivityResult
        onPicked(picked.first, picked.second)
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            val intent = Intent(
                Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            )
            pickContactLauncher.launch(intent)
        }
    }

    // This is remembered once, so the same function instance survives recompositions and keeps the
    // context and launchers from the first composition.
    return remember {
        {
            val hasPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS,
            ) == PackageManager.PERMISSION_GRANTED

            if (hasPermission) {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                )
                pickContactLauncher.launch(intent)
            } else {
                // If the user denies the permission, the granted check in the permission callback
                // fails, so no picker opens and onPicked is never called.
                permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
            }
        }
    }
}

/**
 * Reads only the first row of the picked URI. Returns null when the query yields no cursor, the
 * cursor is empty, the number column is absent, or the number is null.
 */
private fun readPhoneFromContact(context: Context, contactUri: Uri): Pair<String, String>? {
    val cursor = context.contentResolver.query(contactUri, null, null, null, null) ?: return null
    cursor.use {
        if (!cursor.moveToFirst()) return null
        val nameIdx = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)
        val phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
        if (phoneIdx < 0) return null
        // A missing name column or a null name becomes an empty string, so a number alone still
        // counts as a pick.
        val name = if (nameIdx >= 0) cursor.getString(nameIdx) ?: "" else ""
        val phone = cursor.getString(phoneIdx) ?: return null
        return name to phone
    }
}
