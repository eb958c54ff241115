/*
 * Fills a lazy list with one ParticipantRow per entry of the shared participants list, followed by
 * a full-width button that runs AddParticipantAction on that same list.
 */
package com.sylavo.expensecapture.ui.splitexpenses

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

class ParticipantListContent(
    private val participants: SnapshotStateList<ParticipantInput>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // Each row gets the whole list and its own index rather than the entry itself.
        lazyColumn.items(participants.size) {
            ParticipantRow(participants, it)
        }
        lazyColumn.item {
            // remember keeps one action instance across recompositions of this item, so the button
            // receives the same lambda each time.
            val onClick = remember { AddParticipantAction(participants) }
            OutlinedButton(onClick = onClick, modifier = Modifier
                .fillMaxWidth()) {
                Text(text = "Add participant")
            }
        }
    }
}
