/*
 * Runs first-time setup as one screen that switches on an onboarding step, from language choice
 * through the SMS and notification permissions to a closing summary. The step lives in saveable
 * state. It is advanced by button clicks, by the two permission launchers' callbacks, and by
 * suspend helpers that read the database and write preferences. A scan summary built from the
 * database is shared with the last step, which hands control back through onAllGranted.
 */
package com.sylavo.expensecapture.ui.onboarding

import android.Manifest
import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.R
import com.sylavo.expensecapture.finance.FinanceInsightsRepository
import com.sylavo.expensecapture.ui.onboarding.OnboardingStep.*
import com.sylavo.expensecapture.util.Prefs
import java.util.Locale
import kotlinx.coroutines.launch

/** The app languages offered: tag to label. */
internal val APP_LANGUAGES = listOf("en" to R.string.language_english, "hi" to R.string.language_hindi)

/** Saves the app language and applies it (per-app locale on API 33+, else the resources' locale). */
internal fun applyAppLanguage(context: Context, tag: String) {
    // The preference is written first on every API level, so the choice is stored even when the
    // locale service is unavailable.
    Prefs.setAppLanguage(context, tag)
    if (Build.VERSION.SDK_INT >= 33) {
        // On API 33+ the system holds the per-app locale, and a missing LocaleManager makes this a
        // silent no-op. Setting it is a configuration change, which can recreate the activity.
        context.getSystemService(LocaleManager::class.java)?.applicationLocales = LocaleList.forLanguageTags(tag)
    } else {
        val locale = Locale.forLanguageTag(tag)
        // Below API 33, both the JVM default locale and the application's resources are switched,
        // so formatting that reads the default locale follows the new language too.
        Locale.setDefault(locale)
        val res = context.applicationContext.resources
        @Suppress("DEPRECATION")
        res.updateConfiguration(Configuration(res.configuration).apply { setLocale(locale) }, res.displayMetrics)
    }
}

/** Builds the summary the first-value step shows from what the database now holds, then asks for notifications. */
internal suspend fun proceedToNotificationStep(
    app: App,
    context: Context,
    step: MutableState<OnboardingStep>,
    scanSummary: MutableState<ScanSummary?>,
) {
    val db = app.database
    FinanceInsightsRepository(db).refreshRecurringDetection()
    // Takes debit totals over the whole time range, 0 to Long.MAX_VALUE, and picks the first row
    // in the DAO's order that has a category. Uncategorised totals are skipped.
    val top = db.transactionDao().debitTotalsByCategory(0, Long.MAX_VALUE).firstOrNull { it.categoryId != null }
    // With no categorised row, the name is null and the amount 0.0. A category id whose row is
    // missing also yields a null name.
    scanSummary.value = ScanSummary(
        db.transactionDao().count(),
        db.subscriptionDao().getActive().size,
        top?.categoryId?.let { db.categoryDao().getById(it)?.name },
        top?.total ?: 0.0,
    )
    // The step changes only after the summary is set, so the notification and final steps find it
    // filled.
    step.value = NOTIFICATION_PERMISSION
}

/** Marks onboarding complete and shows the first-value step. */
internal suspend fun finishOnboarding(app: App, scanSummary: MutableState<ScanSummary?>, step: MutableState<OnboardingStep>) {
    Prefs.setOnboardingComplete(app)
    step.value = FIRST_VALUE
}

/**
 * Hosts the onboarding steps and calls onAllGranted when the user leaves the final step. The step
 * survives recreation through rememberSaveable, but scanSummary is plain remembered state and
 * comes back null, so the final step then shows no counts.
 */
@Composable
fun PermissionScreen(onAllGranted: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as App
    val scope = rememberCoroutineScope()
    val step = rememberSaveable { mutableStateOf(LANGUAGE) }
    val scanSummary = remember { mutableStateOf<ScanSummary?>(null) }
    // Permission results arrive outside composition, so their work runs as coroutines on this
    // screen's scope. SMS consent is recorded before either branch.
    val smsLauncher = rememberLauncherForActivityResult(RequestPermission()) { granted ->
        scope.launch {
            recordSmsConsent(app, granted)
            if (granted) {
                // SCANNING is set before the scan starts, so the spinner shows while the suspend
                // scan runs.
                step.value = SCANNING
                scanSmsAndProceed(app, context, step, scanSummary)
            } else proceedAfterSms(app, context, step, scanSummary)
        }
    }
    // Grant and refusal both go to the same helper, carrying the result flag.
    val notificationLauncher = rememberLauncherForActivityResult(RequestPermission()) { granted ->
        scope.launch { recordNotificationResult(app, granted, context, scanSummary, step) }
    }
    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when (step.value) {
                LANGUAGE -> {
                    // The pick starts from the stored language, survives recreation, and is
                    // applied only when Continue is tapped.
                    var tag by rememberSaveable { mutableStateOf(Prefs.getAppLanguage(context)) }
                    StepText(R.string.language_picker_title, R.string.language_picker_body)
                    APP_LANGUAGES.forEach { (t, label) ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(tag == t, { tag = t })
                            Text(stringResource(label))
                        }
                    }
                    // step is saveable, so WELCOME is what the screen resumes at if applying the
                    // locale recreates the activity.
                    Button({ step.value = WELCOME; applyAppLanguage(context, tag) }) { Text(stringResource(R.string.language_continue)) }
                }
                WELCOME -> {
                    StepText(R.string.onboarding_welcome_title, R.string.onboarding_welcome_body)
                    Button({ step.value = SMS_PERMISSION }) { Text(stringResource(R.string.onboarding_continue)) }
                }
                SMS_PERMISSION -> {
                    StepText(R.string.onboarding_sms_title, R.string.onboarding_sms_body)
                    Button({ smsLauncher.launch(Manifest.permission.READ_SMS) }) { Text(stringResource(R.string.onboarding_grant_sms)) }
                    TextButton({ scope.launch { declineSmsAndProceed(app, context, step, scanSummary) } }) {
                        Text(stringResource(R.string.onboarding_skip_sms))
                    }
                }
                SCANNING -> {
                    CircularProgressIndicator()
                    Text(stringResource(R.string.onboarding_scanning))
                }
                NOTIFICATION_PERMISSION -> {
                    StepText(R.string.onboarding_notif_title, R.string.onboarding_notif_body)
                    Button({
                        // Below API 33 there is no runtime notification permission, so the click
                        // records a grant directly without a system prompt.
                        if (Build.VERSION.SDK_INT >= 33) notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        else scope.launch { recordNotificationResult(app, true, context, scanSummary, step) }
                    }) { Text(stringResource(R.string.onboarding_allow_notifications)) }
                    TextButton({ scope.launch { declineNotificationsAndFinish(app, context, scanSummary, step) } }) {
                        Text(stringResource(R.string.onboarding_not_now))
                    }
                }
                FIRST_VALUE -> {
                    Text(stringResource(R.string.onboarding_all_set), style = MaterialTheme.typography.headlineSmall)
                    // Counts show only when a summary exists and holds at least one transaction.
                    // Otherwise just the title and the button appear.
                    scanSummary.value?.takeIf { it.transactionCount > 0 }?.let { s ->
                        Text("${s.transactionCount} transactions captured")
                        Text("${s.recurringCount} recurring payments found")
                        // %.0f rounds the amount to whole rupees, so 1234.6 shows as ₹1235.
                        s.topCategoryName?.let { Text("Top category: $it (₹%.0f)".format(s.topCategoryAmount)) }
                    }
                    Button(onAllGranted) { Text(stringResource(R.string.onboarding_go_home)) }
                }
            }
        }
    }
}

/**
 * Emits the title and body texts of a step into the caller's Column.
 */
@Composable
private fun StepText(title: Int, body: Int) {
    Text(stringResource(title), style = MaterialTheme.typography.headlineSmall)
    Text(stringResource(body), style = MaterialTheme.typography.bodyMedium)
}
