/*
 * Emits the participant section of a lazy list: one ParticipantRow per entry in the shared
 * snapshot list, then an "Add person" button that appends a blank ParticipantEntry. Row callbacks
 * write straight into the entry. A phone edit clears any lookup result, and the debounced lookup
 * runs in the coroutine scope. These are the same entries and lookup fields that CreateSplitAction
 * reads, so a lookup finished here is not repeated there.
 */
package com.sylavo.expensecapture.splitpay.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.splitpay.data.SplitPayRepository
import com.sylavo.expensecapture.splitpay.data.normalizePhoneNumber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ParticipantListContent(
    private val participants: SnapshotStateList<ParticipantEntry>,
    private val coroutineScope: CoroutineScope,
    private val repository: SplitPayRepository,
) : (LazyListScope) -> Unit {
  override fun invoke(lazyColumn: LazyListScope) {
    // Items are addressed by position, and each row reads its entry at that index on composition.
    lazyColumn.items(participants.size) { index ->
      val entry = participants[index]
      ParticipantRow(
          entry,
          onRemove = { participants.remove(entry) },
          // A new phone number voids any earlier lookup.
          onPhoneChange = { phone ->
            entry.phone = phone
            entry.matchedUserId = null
            entry.checked = false
          },
          onShareChange = { share -> entry.share = share },
          onNameChange = { name -> entry.name = name },
          onLookupDebounced = {
            coroutineScope.launch {
              // Captured before the suspending lookup so the comparison below can tell whether the
              // number was edited meanwhile.
              val phone = entry.phone
              val normalized = normalizePhoneNumber(phone)
              // A blank normalized number skips the repository and records no match.
              val match = if (normalized.isBlank()) null else repository.findUserByPhone(normalized)
              // Set on the entry itself, whose fields are snapshot state, so rows removed or edited
              // meanwhile are left as they are; a number changed meanwhile is looked up anew.
              if (entry.phone == phone) {
                entry.matchedUserId = match?.uid
                // Unlike CreateSplitAction, a blank number still ends up checked here, with no
                // match.
                entry.checked = true
              }
            }
          },
      )
    }
    lazyColumn.item {
      OutlinedButton(
          onClick = remember<() -> Unit> { { participants.add(ParticipantEntry()) } },
          modifier = Modifier.fillMaxWidth(),
      ) {
        Icon(Icons.Default.Add, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Add person")
      }
    }
  }
}
