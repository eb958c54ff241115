/*
 * Hosts the profile hub and owns every piece of UI state its rows and dialogs share. A set of
 * remembered Boolean flags, a chosen export start and a local AI-language value are created here
 * and handed to the row items inside the LazyColumn. Each dialog below the Scaffold is composed
 * only while its flag is true, and leaving composition clears its remembered text and picker
 * state. Saves go through ProfileViewModel, while export and deletion are passed to action objects
 * built from the same states. Exporting takes two steps: the start picker sets exportStart and
 * then opens the end picker.
 */
package com.sylavo.expensecapture.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.BuildConfig
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.billing.BillingStandIn
import com.sylavo.expensecapture.ui.onboarding.APP_LANGUAGES

/** The profile hub: settings, export, data deletion and the ways into the other places. */
@Composable
fun ProfileScreen(
    app: App,
    onOpenPremium: () -> Unit,
    onOpenFamily: () -> Unit,
    onOpenBackupRestore: () -> Unit,
    onOpenPermissions: () -> Unit,
    onOpenCategories: () -> Unit,
    onOpenAutomationRules: () -> Unit,
    onOpenCalculator: () -> Unit,
    onOpenDiagnostics: () -> Unit,
    onOpenNotifications: () -> Unit,
    onBack: () -> Unit,
    onDataDeleted: () -> Unit,
) {
    // The factory runs only when this owner has no ProfileViewModel stored yet, so recompositions
    // and configuration changes keep the same instance and its loaded state.
    val viewModel = viewModel { ProfileViewModel(app) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uiState = viewModel.uiState
    // Gives each dialog its own fresh false flag. Each flag below is remembered separately, so the
    // flags stay independent across recompositions.
    fun flag() = mutableStateOf(false)
    val showPersonalInfo = remember { flag() }
    val showPaymentSettings = remember { flag() }
    val showAppLanguageSettings = remember { flag() }
    val showLanguageSettings = remember { flag() }
    val showExportOptions = remember { flag() }
    val showExportEndPicker = remember { flag() }
    val showAbout = remember { flag() }
    val showDeleteConfirm = remember { flag() }
    // Copied from the view model only once, on first composition. After that, SettingsItem keeps
    // it in step by writing both this value and the saved preference.
    val aiLanguage = remember { mutableStateOf(uiState.value.aiLanguage) }
    // The premium status is read once and remembered, so the card shows the value read when the
    // screen first composed until the screen leaves composition.
    val isPremium = remember { mutableStateOf(BillingStandIn.isPremium(app)) }
    // Null until the start picker's Next button runs. It holds the chosen start in milliseconds
    // until the end step reads it.
    val exportStart = remember { mutableStateOf<Long?>(null) }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.nav_profile)) },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            actions = { IconButton(onOpenNotifications) { Icon(Icons.Filled.Notifications, "Notifications") } },
        )
    }) { padding ->
        LazyColumn(
            Modifier.padding(padding), contentPadding = PaddingValues(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
            content = ProfileScreenLazyColumnContent(
                uiState, showPersonalInfo, onOpenPremium, isPremium, viewModel, showPaymentSettings, showAppLanguageSettings,
                aiLanguage, showLanguageSettings, onOpenFamily, onOpenBackupRestore, onOpenPermissions, onOpenCategories,
                showExportOptions, onOpenAutomationRules, onOpenCalculator, onOpenDiagnostics, showAbout, showDeleteConfirm,
            ),
        )
    }

    // This snapshot feeds the forms' starting values. Because each form is composed only while
    // open, every reopen starts from the saved values.
    val s = uiState.value
    // The form passes its values back in the order of the fields list, so it[0] is the name and
    // it[1] is the phone.
    if (showPersonalInfo.value) FieldsDialog("Personal info", listOf("Name" to s.name, "Phone" to s.phone), showPersonalInfo) {
        viewModel.savePersonalInfo(it[0], it[1])
    }
    // The pay day is edited as text. A value that does not parse as a number is passed on to the
    // view model, which ignores it.
    if (showPaymentSettings.value) FieldsDialog("Payment settings", listOf("UPI ID" to s.upiId, "Pay day (1-28)" to s.payDay.toString()), showPaymentSettings) {
        viewModel.savePaymentSettings(it[0], it[1])
    }
    // Picking a language closes the dialog first and then applies the tag. Cancel and dismiss
    // close the dialog without changing anything.
    if (showAppLanguageSettings.value) AlertDialog(
        onDismissRequest = { showAppLanguageSettings.value = false },
        title = { Text(stringResource(R.string.language_picker_title)) },
        text = {
            Column {
                APP_LANGUAGES.forEach { (tag, label) ->
                    TextButton({ showAppLanguageSettings.value = false; viewModel.setAppLanguage(tag) }) { Text(stringResource(label)) }
                }
            }
        },
        confirmButton = { TextButton({ showAppLanguageSettings.value = false }) { Text("Cancel") } },
    )
    if (showExportOptions.value) {
        // This state is created each time the dialog enters composition, so every export starts
        // with no date selected.
        val startState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { showExportOptions.value = false },
            confirmButton = {
                TextButton({
                    // If no date is selected, exportStart becomes null, the end picker stays
                    // hidden, and the flow ends here without exporting.
                    exportStart.value = startState.selectedDateMillis
                    showExportOptions.value = false
                    showExportEndPicker.value = exportStart.value != null
                }) { Text("Next") }
            },
            dismissButton = { TextButton({ showExportOptions.value = false }) { Text("Cancel") } },
        ) { DatePicker(startState, title = { Text("Export from", Modifier.padding(16.dp)) }) }
    }
    if (showExportEndPicker.value) {
        // Like the start picker, the end picker starts empty each time. Its state goes to
        // ExportRangeConfirmClick together with exportStart, the coroutine scope, the app and the
        // context.
        val endState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = HideExportEndPickerAction(showExportEndPicker),
            confirmButton = { TextButton(ExportRangeConfirmClick(endState, scope, exportStart, showExportEndPicker, app, context)) { Text("Export") } },
            dismissButton = { TextButton(HideExportEndPickerAction(showExportEndPicker)) { Text("Cancel") } },
        ) { DatePicker(endState, title = { Text("Export to", Modifier.padding(16.dp)) }) }
    }
    if (showAbout.value) AlertDialog(
        onDismissRequest = { showAbout.value = false },
        title = { Text(stringResource(R.string.app_name)) },
        text = { Text("Version ${BuildConfig.VERSION_NAME}\n" + stringResource(R.string.onboarding_welcome_body)) },
        confirmButton = { TextButton({ showAbout.value = false }) { Text("OK") } },
    )
    // Dismissing the dialog and pressing Cancel use the same action built from the flag alone.
    // Only the Delete button receives the view model and onDataDeleted.
    if (showDeleteConfirm.value) AlertDialog(
        onDismissRequest = DismissDeleteConfirmAction(showDeleteConfirm),
        title = { Text("Delete all data?") },
        text = { Text("Every transaction, setting and record on this phone is erased. This cannot be undone.") },
        confirmButton = { TextButton(DeleteAllDataConfirmAction(viewModel, onDataDeleted, showDeleteConfirm)) { Text("Delete") } },
        dismissButton = { TextButton(DismissDeleteConfirmAction(showDeleteConfirm)) { Text("Cancel") } },
    )
}

/** A dialog of labelled text fields; Save hands their values on. */
@Composable
private fun FieldsDialog(title: String, fields: List<Pair<String, String>>, shown: MutableState<Boolean>, onSave: (List<String>) -> Unit) {
    // Remembered with no key, so the typed text survives recompositions while the dialog is open.
    // The text resets only when the dialog leaves composition.
    val values = remember { fields.map { mutableStateOf(it.second) } }
    AlertDialog(
        onDismissRequest = { shown.value = false },
        title = { Text(title) },
        text = {
            Column {
                // The index ties each labelled field to values[i], which keeps the list handed to
                // onSave in the same order as fields.
                fields.forEachIndexed { i, (label, _) ->
                    OutlinedTextField(values[i].value, { values[i].value = it }, label = { Text(label) }, singleLine = true)
                }
            }
        },
        confirmButton = { TextButton({ onSave(values.map { it.value }); shown.value = false }) { Text("Save") } },
        dismissButton = { TextButton({ shown.value = false }) { Text("Cancel") } },
    )
}
