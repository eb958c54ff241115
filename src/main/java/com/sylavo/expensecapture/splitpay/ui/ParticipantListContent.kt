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

/**
 * Supplies the LazyColumn body: one row per entry, then the add button as the last item.
 */
internal class ParticipantListContent(
    private val participants: SnapshotStateList<ParticipantEntry>,
    private val coroutineScope: CoroutineScope,
    private val repository: SplitPayRepository,
) : Function1<LazyListScope, Unit> {
  override fun invoke(lazyColumn: LazyListScope) {
    lazyColumn.items(participants.size) { index ->
      val entry = participants[index]
      ParticipantRow(
          entry,
          onRemove = { participants.remove(entry) },
          onPhoneChange = { phone -> participants[index] = entry.copy(phone = phone) },
          onShareChange = { share -> participants[index] = entry.copy(share = share) },
          onNameChange = { name -> participants[index] = entry.copy(name = name) },
          onLookupDebounced = {
            coroutineScope.launch {
              val normalized = normalizePhoneNumber(entry.phone)
              // A blank normalized number skips the repository, and the entry is still marked
              // checked with no match.
              val match = if (normalized.isBlank()) null else repository.findUserByPhone(normalized)
              // Storing a new instance at index, rather than mutating entry, lets the snapshot
              // list register the lookup result.
              participants[index] =
                  entry.copy().apply {
                    matchedUserId = match?.uid
                    checked = true
                  }
            }
          },
      )
    }
    lazyColumn.item {
      // remember keeps one click lambda across recompositions, and each click appends a blank
      // entry.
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
