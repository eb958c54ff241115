/*
 * Draws the profile screen's rows as a list of item objects, each reading Compose state passed in
 * by the screen and either flipping a MutableState flag or calling a navigation callback when
 * tapped. The flags belong to the screen, which shows the matching dialog or picker while a flag
 * is true, so an item and its dialog talk only through that shared state. Every item extends
 * ProfileItem, so the same object can be handed to a lazy list as item content. Most rows go
 * through ProfileRow, and both language rows go through languageName.
 */
package com.sylavo.expensecapture.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Rule
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.ui.common.AccentInfoCard
import com.sylavo.expensecapture.ui.onboarding.APP_LANGUAGES

/**
 * Builds one clickable ListItem row. With the default Unspecified colour, the title keeps the
 * theme's text colour and the icon takes the primary colour. Any other colour, such as the error
 * colour the delete row passes, tints both the title and the icon. A null subtitle leaves
 * supportingContent null, so the row has no second line.
 */
@Composable
private fun ProfileRow(icon: ImageVector, title: String, subtitle: String? = null, color: Color = Color.Unspecified, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title, color = color) },
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = { Icon(icon, null, tint = if (color == Color.Unspecified) MaterialTheme.colorScheme.primary else color) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * Looks up the label resource for a language tag in APP_LANGUAGES and falls back to the first
 * entry's label when no entry has that tag. An unknown tag such as "xx" therefore shows the same
 * name as APP_LANGUAGES[0], and the fallback needs the list to be non-empty.
 */
@Composable
private fun languageName(tag: String) = stringResource(APP_LANGUAGES.firstOrNull { it.first == tag }?.second ?: APP_LANGUAGES[0].second)

/** Name and phone; opens personal info. */
internal class PersonalInfoItem(private val uiState: State<ProfileUiState>, private val showPersonalInfo: MutableState<Boolean>) : ProfileItem() {
    @Composable
    override fun Content() {
        // The item reads uiState.value during composition, so it recomposes whenever the view
        // model replaces the state.
        val s = uiState.value
        // A blank name shows the prompt text in its place, and a blank phone becomes null, which
        // drops the subtitle line.
        ProfileRow(Icons.Filled.AccountCircle, s.name.ifBlank { "Add your name" }, s.phone.ifBlank { null }, onClick = ShowPersonalInfoAction(showPersonalInfo))
    }
}

/** Payment summary line. */
internal class PaymentSummaryItem(private val uiState: State<ProfileUiState>) : ProfileItem() {
    @Composable
    override fun Content() {
        val s = uiState.value
        // Builds a single line of text, for example "Pay day 5 · UPI not set" when the pay day is
        // 5 and no UPI ID is saved.
        Text("Pay day ${s.payDay} · UPI ${s.upiId.ifBlank { "not set" }}", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 16.dp))
    }
}

internal class PremiumItem(private val onOpenPremium: () -> Unit, private val isPremium: State<Boolean>) : ProfileItem() {
    @Composable
    override fun Content() {
        // When premium is active, the card has no second line and keeps its click target, so it
        // opens the premium place in either state.
        AccentInfoCard(
            Icons.Filled.Star, MaterialTheme.colorScheme.tertiary,
            if (isPremium.value) "Premium is active" else "Upgrade to Premium",
            if (isPremium.value) null else "Unlock every feature",
            Modifier.clickable(onClick = onOpenPremium),
        )
    }
}

/** Settings: personal info, payment, app language, AI language (a drop-down). */
internal class SettingsItem(
    private val viewModel: ProfileViewModel,
    private val showPersonalInfo: MutableState<Boolean>,
    private val showPaymentSettings: MutableState<Boolean>,
    private val showAppLanguageSettings: MutableState<Boolean>,
    private val aiLanguage: MutableState<String>,
    private val showLanguageSettings: MutableState<Boolean>,
    private val uiState: State<ProfileUiState>,
) : ProfileItem() {
    @Composable
    override fun Content() = Column {
        // The first three rows only raise flags. The screen shows the personal-info form, payment
        // form and app-language dialog while those flags are true.
        ProfileRow(Icons.Filled.Person, "Personal info", onClick = ShowPersonalInfoAction(showPersonalInfo))
        ProfileRow(Icons.Filled.Payments, "Payment settings", "UPI ID and pay day") { showPaymentSettings.value = true }
        ProfileRow(Icons.Filled.Language, "App language", languageName(uiState.value.appLanguage)) { showAppLanguageSettings.value = true }
        // The Box gives the drop-down menu the AI-language row as its anchor, so the menu opens
        // over that row rather than elsewhere in the column.
        Box {
            ProfileRow(Icons.Filled.Translate, "AI language", languageName(aiLanguage.value)) { showLanguageSettings.value = true }
            // The menu is open exactly while showLanguageSettings is true. Tapping the row opens
            // it, and tapping outside calls onDismissRequest, which clears the flag.
            DropdownMenu(showLanguageSettings.value, { showLanguageSettings.value = false }) {
                APP_LANGUAGES.forEach { (tag, label) ->
                    DropdownMenuItem({ Text(stringResource(label)) }, {
                        // The local aiLanguage state is written first, so the row's label changes
                        // at once. The choice is then saved through the view model, and the menu
                        // closes last.
                        aiLanguage.value = tag
                        viewModel.setAiLanguage(tag)
                        showLanguageSettings.value = false
                    })
                }
            }
        }
    }
}

internal class FamilyItem(private val onOpenFamily: () -> Unit) : ProfileItem() {
    @Composable
    override fun Content() = ProfileRow(Icons.Filled.Groups, "Family", "Share tasks and expenses", onClick = onOpenFamily)
}

internal class DataItem(
    private val onOpenBackupRestore: () -> Unit,
    private val onOpenPermissions: () -> Unit,
    private val onOpenCategories: () -> Unit,
    private val showExportOptions: MutableState<Boolean>,
) : ProfileItem() {
    @Composable
    override fun Content() = Column {
        ProfileRow(Icons.Filled.Backup, "Backup & restore", onClick = onOpenBackupRestore)
        ProfileRow(Icons.Filled.Security, "Permissions", onClick = onOpenPermissions)
        ProfileRow(Icons.Filled.Category, "Categories", onClick = onOpenCategories)
        // The export row only opens the screen's start-date picker. The range and the file come
        // from the later steps on the screen.
        ProfileRow(Icons.Filled.FileDownload, "Export expenses", "CSV of a date range") { showExportOptions.value = true }
    }
}

internal class ToolsItem(
    private val onOpenAutomationRules: () -> Unit,
    private val onOpenCalculator: () -> Unit,
    private val onOpenDiagnostics: () -> Unit,
) : ProfileItem() {
    @Composable
    override fun Content() = Column {
        ProfileRow(Icons.AutoMirrored.Filled.Rule, "Automation rules", onClick = onOpenAutomationRules)
        ProfileRow(Icons.Filled.Calculate, "Calculator", onClick = onOpenCalculator)
        ProfileRow(Icons.Filled.BugReport, "Diagnostics", onClick = onOpenDiagnostics)
    }
}

internal class AboutItem(private val showAbout: MutableState<Boolean>) : ProfileItem() {
    @Composable
    override fun Content() = ProfileRow(Icons.Filled.Info, "About") { showAbout.value = true }
}

internal class DeleteAllDataItem(private val showDeleteConfirm: MutableState<Boolean>) : ProfileItem() {
    @Composable
    override fun Content() =
        ProfileRow(Icons.Filled.DeleteForever, "Delete all data", color = MaterialTheme.colorScheme.error) { showDeleteConfirm.value = true }
}

/** The constant separator between the profile's sections. */
internal val profileSeparator: @Composable LazyItemScope.() -> Unit = { HorizontalDivider(Modifier.padding(vertical = 4.dp)) }

/**
 * Hands a composable lambda on as another function type. A plain `as` fails at run time on a ComposableLambda:
 * Kotlin's arity check takes it (a Function2 first) for arity 2.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.asItemContent(): T = this as T

/**
 * Base of the profile's items. ComposableLambdaImpl runs its block through Function3's erased invoke, which a class
 * declared as `@Composable (LazyItemScope) -> Unit` does not get; so each item is a plain Function3 that runs
 * its [Content] through a compiler-made composable lambda.
 */
internal abstract class ProfileItem : (LazyItemScope, Composer, Int) -> Unit {
    /**
     * Each subclass writes its row here, and the base class wraps this in block so the lazy list
     * can call the item directly.
     */
    @Composable
    abstract fun Content()
    /**
     * Created once per item object. Every invoke reuses this lambda, which calls Content in the
     * composition of whichever list slot runs it.
     */
    private val block: @Composable LazyItemScope.() -> Unit = { Content() }
    /**
     * Passes the list's scope, Composer and changed bits straight through to block, so the item
     * composes exactly as a plain composable lambda given to the list would.
     */
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) =
        block.asItemContent<(LazyItemScope, Composer, Int) -> Unit>()(scope, composer, changed)
}
