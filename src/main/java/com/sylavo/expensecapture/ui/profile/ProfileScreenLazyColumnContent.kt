/*
 * Builds the profile screen's list body as a function object that a lazy list calls with its
 * LazyListScope. The constructor collects the screen's state holders and navigation callbacks, and
 * invoke passes each section item only the ones it needs, wrapped as a composable lambda instance.
 * Some holders are shared. uiStateDelegate goes to the personal info, payment summary and settings
 * items. showPersonalInfoDelegate goes to both personal info and settings, so those two work on
 * the same flag.
 */
package com.sylavo.expensecapture.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance

// Adds the profile screen's sections and their separators to the lazy column, in display order.
@Suppress("UNCHECKED_CAST")
internal class ProfileScreenLazyColumnContent(
  private val uiStateDelegate: State<ProfileUiState>,
  private val showPersonalInfoDelegate: MutableState<Boolean>,
  private val onOpenPremium: () -> Unit,
  private val isPremiumDelegate: State<Boolean>,
  private val viewModel: ProfileViewModel,
  private val showPaymentSettingsDelegate: MutableState<Boolean>,
  private val showAppLanguageSettingsDelegate: MutableState<Boolean>,
  private val aiLanguageDelegate: MutableState<String>,
  private val showLanguageSettingsDelegate: MutableState<Boolean>,
  private val onOpenFamily: () -> Unit,
  private val onOpenBackupRestore: () -> Unit,
  private val onOpenPermissions: () -> Unit,
  private val onOpenCategories: () -> Unit,
  private val showExportOptionsDelegate: MutableState<Boolean>,
  private val onOpenAutomationRules: () -> Unit,
  private val onOpenCalculator: () -> Unit,
  private val onOpenDiagnostics: () -> Unit,
  private val showAboutDelegate: MutableState<Boolean>,
  private val showDeleteConfirmDelegate: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
  /**
   * Each call appends 15 items: nine sections and six separators between them. No item keys are
   * given, so items are identified by position, and reordering them shifts every later index.
   */
  override fun invoke(lazyColumn: LazyListScope) {
    // The integer is this composable lambda's group key, and each item here uses a different one.
    // The true argument makes the lambda tracked.
    lazyColumn.item(content = composableLambdaInstance(-462410219, true, PersonalInfoItem(
        uiStateDelegate,
        showPersonalInfoDelegate)).asItemContent())
    lazyColumn.item(content = composableLambdaInstance(2069416638, true, PaymentSummaryItem(uiStateDelegate)).asItemContent())
    lazyColumn.item(content = composableLambdaInstance(-559676963, true, PremiumItem(
        onOpenPremium,
        isPremiumDelegate)).asItemContent())
    // The same profileSeparator content is reused for every divider, so changing it restyles all
    // six.
    lazyColumn.item(content = profileSeparator)
    // Settings receives the view model, four show flags and the AI language holder, all the same
    // instances passed into this class.
    lazyColumn.item(content = composableLambdaInstance(-1522896869, true, SettingsItem(viewModel,
        showPersonalInfoDelegate,
        showPaymentSettingsDelegate, showAppLanguageSettingsDelegate, aiLanguageDelegate,
        showLanguageSettingsDelegate,
        uiStateDelegate)).asItemContent())
    lazyColumn.item(content = profileSeparator)
    lazyColumn.item(content = composableLambdaInstance(1808850521, true, FamilyItem(onOpenFamily)).asItemContent())
    lazyColumn.item(content = profileSeparator)
    lazyColumn.item(content = composableLambdaInstance(845630615, true, DataItem(
        onOpenBackupRestore,
        onOpenPermissions, onOpenCategories,
        showExportOptionsDelegate)).asItemContent())
    lazyColumn.item(content = profileSeparator)
    lazyColumn.item(content = composableLambdaInstance(1112501180, true, ToolsItem(
        onOpenAutomationRules,
        onOpenCalculator,
        onOpenDiagnostics)).asItemContent())
    lazyColumn.item(content = profileSeparator)
    lazyColumn.item(content = composableLambdaInstance(149281274, true, AboutItem(showAboutDelegate)).asItemContent())
    lazyColumn.item(content = profileSeparator)
    // Delete-all-data comes last, after the final separator, and gets only the delete-confirmation
    // flag.
    lazyColumn.item(content = composableLambdaInstance(-813938632, true, DeleteAllDataItem(
        showDeleteConfirmDelegate)).asItemContent())
  }
}
