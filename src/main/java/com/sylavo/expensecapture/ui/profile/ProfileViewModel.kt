/*
 * Keeps the profile's settings in a Compose state that mirrors Prefs, plus two pieces of data
 * work: wiping everything and exporting a CSV. Each setter writes to Prefs, or applies the
 * language, and then reloads the whole state from Prefs, so the UI always shows what was stored.
 * exportExpensesInRange reads transactions and category names from the database, writes them to a
 * file in the cache directory, and opens a share chooser for it.
 */
package com.sylavo.expensecapture.ui.profile

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.AppDatabase
import com.sylavo.expensecapture.ui.onboarding.applyAppLanguage
import com.sylavo.expensecapture.util.Prefs
import java.io.File
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An immutable snapshot of six stored settings. It is replaced as a whole and never changed in
 * place.
 */
data class ProfileUiState(
    val name: String,
    val phone: String,
    val appLanguage: String,
    val aiLanguage: String,
    val upiId: String,
    val payDay: Int,
)

class ProfileViewModel(private val app: App) : ViewModel() {
    /**
     * Read from Prefs at construction, on the thread that creates the view model.
     */
    private val state = mutableStateOf(load())
    val uiState: State<ProfileUiState> = state

    /**
     * Reads all six values again on every call, so each save makes uiState match whatever the
     * store now holds, including trimmed text.
     */
    private fun load() = ProfileUiState(
        Prefs.getProfileField(app, "name"), Prefs.getProfileField(app, "phone"),
        Prefs.getAppLanguage(app), Prefs.getAiLanguage(app),
        Prefs.getProfileField(app, "upi_id"), Prefs.getPayDay(app),
    )

    fun savePersonalInfo(name: String, phone: String) {
        Prefs.setProfileField(app, "name", name.trim())
        Prefs.setProfileField(app, "phone", phone.trim())
        state.value = load()
    }

    fun savePaymentSettings(upiId: String, payDay: String) {
        Prefs.setProfileField(app, "upi_id", upiId.trim())
        // Blank or non-numeric input leaves the stored pay day unchanged. For example, " 12 "
        // stores 12 and "abc" stores nothing. No range check happens here.
        payDay.trim().toIntOrNull()?.let { Prefs.setPayDay(app, it) }
        state.value = load()
    }

    fun setAppLanguage(tag: String) {
        applyAppLanguage(app, tag)
        state.value = load()
    }

    fun setAiLanguage(tag: String) {
        Prefs.setAiLanguage(app, tag)
        state.value = load()
    }

    /** Empties every table (default categories seeded again) and the settings, then calls [onDone] on the main thread. */
    fun deleteAllData(onDone: () -> Unit) {
        // The database work runs on IO. Prefs.clearAll and onDone run after withContext returns,
        // back on viewModelScope's main dispatcher.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                app.database.clearAllTables()
                // Seeding after clearAllTables means the category table is never left empty once
                // the wipe finishes. The seed runs inside a transaction on the writable database.
                app.database.runInTransaction { AppDatabase.seedDefaultCategories(app.database.openHelper.writableDatabase) }
            }
            Prefs.clearAll(app)
            onDone()
        }
    }
}

/**
 * Wraps a value in double quotes and doubles any quote inside it. For example, Joe "Cafe" becomes
 * "Joe ""Cafe""", so commas and quotes stay within one CSV field.
 */
private fun csv(value: String) = "\"" + value.replace("\"", "\"\"") + "\""

/** Writes the transactions in [from, to) as CSV to the cache dir and shares the file. */
internal suspend fun exportExpensesInRange(app: App, from: Long, to: Long, context: Context) {
    val rows = app.database.transactionDao().getBetween(from, to)
    // Maps category ids to names. A transaction whose category is missing from the map gets an
    // empty quoted field.
    val categories = app.database.categoryDao().getAll().associate { it.id to it.name }
    // The file name is fixed, so each export overwrites the previous file.
    val file = File(context.cacheDir, "expenses.csv")
    withContext(Dispatchers.IO) {
        file.writeText(buildString {
            append("date,merchant,amount,direction,category\n")
            rows.forEach {
                // The timestamp becomes a local date-time in the device's zone and is written as
                // its ISO text, without quotes.
                val date = Instant.ofEpochMilli(it.timestampMillis).atZone(ZoneId.systemDefault()).toLocalDateTime()
                append("$date,${csv(it.merchantRaw)},${it.amount},${it.direction},${csv(categories[it.categoryId].orEmpty())}\n")
            }
        })
    }
    // The authority must match a FileProvider the app declares, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(context, "com.sylavo.expensecapture.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // NEW_TASK lets this start from a context that is not an Activity. The read-grant flag on the
    // inner intent lets the chosen app open the cached file.
    context.startActivity(Intent.createChooser(send, "Export expenses").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
