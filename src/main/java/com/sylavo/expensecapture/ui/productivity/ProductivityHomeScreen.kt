package com.sylavo.expensecapture.ui.productivity

import androidx.compose.runtime.Composable
import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.ui.navigation.Pillar

/** The "productivity" route: the home with every pillar in its switch. */
@Composable
fun ProductivityHomeScreen(
    app: App, onPendingApprovals: () -> Unit, onHabits: () -> Unit, onGoals: () -> Unit, onProjects: () -> Unit,
    onWeeklyReview: () -> Unit, onNotes: () -> Unit, onJournal: () -> Unit, onUtilities: () -> Unit, onTimeline: () -> Unit,
    onLedger: () -> Unit, onProfile: () -> Unit, onFamily: () -> Unit, onTasks: () -> Unit, onSelectPillar: (Pillar) -> Unit,
) = ProductivityHome(app, onPendingApprovals, onHabits, onGoals, onProjects, onWeeklyReview, onNotes, onJournal, onUtilities,
    onTimeline, onLedger, onProfile, onFamily, onTasks, Pillar.entries, onSelectPillar)
