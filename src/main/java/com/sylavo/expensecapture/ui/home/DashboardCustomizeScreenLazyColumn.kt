/*
 * Fills a lazy list for customizing the dashboard: a header, the sections in orderDelegate in
 * their current order, then the hidden sections if there are any. Each row's callback builds a new
 * list, assigns it to orderDelegate and passes that same list to persistOrder, so the shown state
 * and the saved order change together. Hiding removes a section from the order, and showing
 * appends it at the end.
 */
package com.sylavo.expensecapture.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DashboardCustomizeScreenLazyColumn(
    private val hidden: List<HomeSection>,
    private val orderDelegate: MutableState<List<HomeSection>>,
    private val context: Context,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item(key = null, contentType = null) { Text("Visible sections", style = MaterialTheme.typography.titleSmall) }
        scope.item(key = null, contentType = null) { Spacer(modifier = Modifier.height(8.dp)) }
        // Read once per invocation; each row's index and its move callbacks are based on this
        // snapshot.
        val items = orderDelegate.value
        scope.items(
            items,
            key = { it.name },
        ) { section ->
            val idx = items.indexOf(section)
            // A visible row gets a move-up action only if it is not first and a move-down action
            // only if it is not last; otherwise that action is null.
            DashboardSectionRow(
                section = section,
                visible = true,
                onToggle = {
                    orderDelegate.value = orderDelegate.value - section
                    persistOrder(context, orderDelegate.value)
                },
                onMoveUp = if (idx > 0) {
                    {
                        // Remove, then reinsert one slot earlier: for [A, B, C] with idx 1,
                        // removing B gives [A, C], and inserting at 0 gives [B, A, C].
                        val mutable = orderDelegate.value.toMutableList()
                        val item = mutable.removeAt(idx)
                        mutable.add(idx - 1, item)
                        orderDelegate.value = mutable.toList()
                        persistOrder(context, orderDelegate.value)
                    }
                } else null,
                onMoveDown = if (idx < orderDelegate.value.size - 1) {
                    {
                        // For [A, B, C] with idx 1, removing B gives [A, C], and inserting at 2
                        // gives [A, C, B].
                        val mutable = orderDelegate.value.toMutableList()
                        val item = mutable.removeAt(idx)
                        mutable.add(idx + 1, item)
                        orderDelegate.value = mutable.toList()
                        persistOrder(context, orderDelegate.value)
                    }
                } else null,
            )
        }
        if (hidden.isNotEmpty()) {
            // Hidden rows offer only the toggle, which appends the section to the end of the
            // visible order.
            scope.item(key = null, contentType = null) { Text("Hidden sections", style = MaterialTheme.typography.titleSmall) }
            scope.items(
                hidden,
                key = { it.name },
            ) { section ->
                DashboardSectionRow(
                    section = section,
                    visible = false,
                    onToggle = {
                        orderDelegate.value = orderDelegate.value + section
                        persistOrder(context, orderDelegate.value)
                    },
                    onMoveUp = null,
                    onMoveDown = null,
                )
            }
        }
    }
}
