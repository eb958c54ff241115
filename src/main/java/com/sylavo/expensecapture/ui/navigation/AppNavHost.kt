/*
 * Hosts the app's navigation: a bottom bar of pillars shown only on pillar routes, a NavHost whose
 * start route depends on whether onboarding is complete, and the table of every route. A pending
 * deep link is pushed once the controller has a current entry and onboarding is done. ScanOnResume
 * starts an SMS history scan each time the screen resumes with READ_SMS granted. Route arguments
 * arrive as strings, and some destinations convert them to numbers.
 */
package com.sylavo.expensecapture.ui.navigation

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.family.ui.FamilyHubScreen
import com.sylavo.expensecapture.family.ui.FamilyInviteScreen
import com.sylavo.expensecapture.family.ui.modules.FamilyActivityScreen
import com.sylavo.expensecapture.family.ui.modules.FamilyCalendarScreen
import com.sylavo.expensecapture.family.ui.modules.FamilyDocumentsScreen
import com.sylavo.expensecapture.family.ui.modules.FamilyExpensesScreen
import com.sylavo.expensecapture.family.ui.modules.FamilySosScreen
import com.sylavo.expensecapture.family.ui.modules.FamilyTasksScreen
import com.sylavo.expensecapture.ui.analytics.AnalyticsScreen
import com.sylavo.expensecapture.splitpay.ui.SmartSplitCreateScreen
import com.sylavo.expensecapture.splitpay.ui.SmartSplitDetailScreen
import com.sylavo.expensecapture.ui.budgets.BudgetsScreen
import com.sylavo.expensecapture.ui.home.DashboardCustomizeScreen
import com.sylavo.expensecapture.ui.ledger.LedgerScreen
import com.sylavo.expensecapture.ui.notes.NotesScreen
import com.sylavo.expensecapture.ui.projects.ProjectDetailScreen
import com.sylavo.expensecapture.ui.splitexpenses.AddSplitExpenseScreen
import com.sylavo.expensecapture.ui.splitexpenses.SplitExpenseDetailScreen
import com.sylavo.expensecapture.ui.subscriptions.SubscriptionsScreen
import com.sylavo.expensecapture.ui.weeklyreview.ReviewScreen
import com.sylavo.expensecapture.util.Prefs
import kotlinx.coroutines.launch

/**
 * getValue throws for a pillar with no entry, so every Pillar needs an icon here.
 */
private val pillarIcons = mapOf(Pillar.FINANCE to Icons.Filled.Wallet, Pillar.PRODUCTIVITY to Icons.Filled.CheckCircle,
    Pillar.ANALYTICS to Icons.Filled.BarChart, Pillar.PROFILE to Icons.Filled.Person)

/** The app's navigation: the pillar bar and one destination per route. */
@Composable
fun AppNavHost(app: App, deepLinkRoute: String?, onDeepLinkHandled: () -> Unit) {
    val context = LocalContext.current
    val navController = rememberNavController()
    ScanOnResume(context)
    val current by navController.currentBackStackEntryAsState()
    // Keyed on whether a back stack entry exists, so the effect reruns once NavHost has set the
    // graph that navigate resolves routes against. If onboarding is not complete, the link is
    // neither followed nor reported handled. It is tried again only when one of the keys changes.
    LaunchedEffect(deepLinkRoute, current != null) {
        if (deepLinkRoute != null && current != null && Prefs.isOnboardingComplete(context)) {
            navController.navigate(deepLinkRoute)
            // Tells the caller the link was used, and only after it has been pushed.
            onDeepLinkHandled()
        }
    }
    val route = current?.destination?.route
    Scaffold(bottomBar = {
        if (Pillar.entries.any { it.route == route }) {
            val select = PillarSelector(navController)
            NavigationBar {
                Pillar.entries.forEach { pillar ->
                    NavigationBarItem(selected = route == pillar.route, onClick = { select(pillar) },
                        icon = { Icon(pillarIcons.getValue(pillar), null) }, label = { Text(stringResource(pillar.label)) })
                }
            }
        }
    }) { padding ->
        NavHost(navController, if (Prefs.isOnboardingComplete(context)) "home" else "permission", Modifier.padding(padding)) {
            routes(app, context, navController)
        }
    }
}

/** Scans the SMS history (once) whenever the app comes back with SMS access granted. */
@Composable
private fun ScanOnResume(context: Context) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Keyed on the lifecycle owner, so a new owner gets its own observer. The scan is launched on
    // every resume with the permission granted; whether a scan is actually needed is left to
    // scanHistoryIfNeeded.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
            ) scope.launch { scanHistoryIfNeeded(context) }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned ObserverDisposable is what DisposableEffect runs when the key changes or
        // this composable leaves composition.
        ObserverDisposable(lifecycleOwner, observer)
    }
}

/**
 * Registers every route. Destinations come in several forms: objects invoked with the content
 * scope and entry, objects whose Content is called inside with, objects passed directly as the
 * content lambda, and plain screen calls given back as their up action.
 */
private fun NavGraphBuilder.routes(app: App, context: Context, nav: NavHostController) {
    // Pops one entry; screens receive it as their back action.
    val back: () -> Unit = { nav.popBackStack() }
    val idArg = listOf(navArgument("id") { type = NavType.StringType })
    // Returns "" when the argument is missing. The routes below that call toLong() on it need a
    // numeric id, since toLong() throws on anything else, including "".
    fun id(entry: NavBackStackEntry) = entry.arguments?.getString("id").orEmpty()
    composable("permission") { PermissionDestination(context, nav)(this, it) }
    composable("home") { with(HomeDestination(app, nav)) { Content(it) } }
    composable("productivity") { with(ProductivityHomeRoute(app, nav)) { invoke(it) } }
    composable("profile") { ProfileDestination(app, nav)(this, it) }
    composable("rules") { AutomationRulesDestination(app, nav)(this, it) }
    composable("backup_restore") { BackupRestoreDestination(app, nav)(this, it) }
    composable("diagnostics") { DiagnosticsDestination(app, nav)(this, it) }
    composable("premium") { PaywallDestination(app, nav)(this, it) }
    composable("permissions") { PermissionsDestination(app, nav)(this, it) }
    composable("bills", content = BillsDestination(app, nav))
    composable("calculator", content = CalculatorDestination(nav))
    composable("categories", content = CategoriesDestination(app, nav))
    composable("investments", content = InvestmentsDestination(app, nav))
    composable("night_summary", content = NightSummaryDestination(app, nav))
    composable("notifications", content = NotificationsDestination(app, nav))
    composable("search", content = SearchDestination(app, nav))
    composable("unparsed_review", content = UnparsedReviewDestination(app, nav))
    composable("pay_cycle") { with(PayCycleDestination(app, nav)) { Content(it) } }
    composable("tasks") { TaskListDestination(app, nav)(this, it) }
    composable("habits") { HabitsDestination(app, nav)(this, it) }
    composable("goals") { GoalsDestination(app, nav)(this, it) }
    composable("projects") { ProjectsDestination(app, nav)(this, it) }
    composable("timeline") { ContextTimelineDestination(app, nav)(this, it) }
    composable("split_expenses") { with(SplitExpensesDestination(app, nav)) { Content(it) } }
    composable("smart_splits") { with(SmartSplitsDestination(nav)) { Content(it) } }
    composable("smart_split_history") { with(SplitHistoryDestination(nav)) { Content(it) } }
    composable("project_detail/{id}", idArg) { ProjectDetailScreen(app, id(it).toLong(), back) }
    composable("review") { ReviewScreen(app, back) }
    // The three note kinds share one screen and differ only in the type string and title passed
    // in.
    composable("notes") { NotesScreen(app, "NOTE", "Notes", back) }
    composable("journal") { NotesScreen(app, "JOURNAL", "Journal", back) }
    composable("shopping") { NotesScreen(app, "SHOPPING", "Shopping", back) }
    composable("budgets") { BudgetsScreen(app, back) }
    composable("dashboard_customize") { DashboardCustomizeScreen(app, back) }
    composable("analytics") { AnalyticsScreen(app) }
    composable("ledger") { LedgerScreen(app, back) }
    composable("subscriptions") { SubscriptionsScreen(app, back) }
    // The hub gets one navigation object per family module, except documents, which is an inline
    // lambda that pushes family_documents with the family id.
    composable("family") {
        FamilyHubScreen(back, FamilyInviteNavigation(nav), FamilyTasksNavigation(nav), FamilyExpensesNavigation(nav),
            { familyId -> nav.navigate("family_documents/$familyId") }, FamilySosNavigation(nav), FamilyCalendarNavigation(nav),
            FamilyNotificationsNavigation(nav))
    }
    composable("family_invite/{id}", idArg) { FamilyInviteScreen(id(it), back) }
    composable("family_tasks/{id}", idArg) { FamilyTasksScreen(id(it), back) }
    composable("family_expenses/{id}", idArg) { FamilyExpensesScreen(id(it), back) }
    composable("family_documents/{id}", idArg) { FamilyDocumentsScreen(id(it), back) }
    composable("family_sos/{id}", idArg) { FamilySosScreen(id(it), back) }
    composable("family_calendar/{id}", idArg) { FamilyCalendarScreen(id(it), back) }
    composable("family_notifications/{id}", idArg) { FamilyActivityScreen(id(it), back) }
    composable("split_expenses/add") { AddSplitExpenseScreen(app, back) }
    composable("smart_split_create") {
        // After a split is created, opens its detail screen with the PopUpToSmartSplits navigation
        // options.
        SmartSplitCreateScreen(back) { splitId -> nav.navigate("smart_split_detail/$splitId", PopUpToSmartSplits) }
    }
    composable("smart_split_detail/{id}", idArg) { SmartSplitDetailScreen(id(it), PopBackFromSmartSplitScreen(nav)) }
    // Parses the id the same way as project_detail. The literal "split_expenses/add" is a separate
    // route registered above.
    composable("split_expenses/{id}", idArg) { SplitExpenseDetailScreen(app, id(it).toLong(), back) }
}
