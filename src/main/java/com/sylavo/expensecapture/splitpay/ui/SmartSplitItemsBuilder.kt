/*
 * Fills a lazy list for one split. It adds a header item first, then one row per participant, each
 * drawn by a ParticipantItemContent. Each row gets the whole participant list and its own index in
 * it. The builder is itself the content block passed as a LazyListScope lambda, and the row
 * lambdas use the split, the launcher, the repository and the other values captured in the
 * constructor.
 */
package com.sylavo.expensecapture.splitpay.ui

import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.model.SmartSplit
import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant

import kotlinx.coroutines.CoroutineScope

/** Fills the detail list: a header item for the split followed by one item per participant. */
@Suppress("LongParameterList")
internal class SmartSplitItemsBuilder(
    private val currentSplit: SmartSplit,
    private val isPayer: Boolean,
    private val participants: State<List<SmartSplitParticipant>>,
    private val currentUserId: String,
    private val hasAttemptedUpi: MutableState<Boolean>,
    private val upiLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val coroutineScope: CoroutineScope,
    private val repository: SplitPayRepository,
    private val splitId: String,
    private val context: Context,
) : (LazyListScope) -> Unit {
    /**
     * Item lambdas registered here run later, during composition, so they use the constructor
     * values and the list read below.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            SmartSplitHeaderItem(split = currentSplit, isPayer = isPayer)
        }

        // The list is read once, so every row searches the same snapshot. indexOf gives the
        // position of the first participant equal to p.
        val parts = participants.value

        // Keys must be unique in a lazy list: rows keep their state by participant id across
        // reorders.
        lazyListScope.items(
            items = parts,
            key = { participant -> participant.id },
        ) { p ->
            ParticipantItemContent(
                items = parts,
                isPayer = isPayer,
                currentUserId = currentUserId,
                hasAttemptedUpi = hasAttemptedUpi,
                upiLauncher = upiLauncher,
                currentSplit = currentSplit,
                coroutineScope = coroutineScope,
                repository = repository,
                splitId = splitId,
                context = context,
            )(this, parts.indexOf(p))
        }
    }
}
