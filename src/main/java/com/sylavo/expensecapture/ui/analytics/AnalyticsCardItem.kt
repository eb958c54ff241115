/*
 * Renders a spending card for a lazy list: a donut chart of each category's amount, with the
 * rounded total in its centre, beside a legend of each category and its amount. Chart slices and
 * legend rows are built from the same categoryBreakdown list, in the same order.
 */
package com.sylavo.expensecapture.ui.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylavo.expensecapture.ui.common.cardSurfaceColor

/**
 * Implements the composable LazyItemScope function type, so an instance can be passed as lazy-item
 * content; the scope argument is not read.
 */
internal class AnalyticsCardItem(
    private val uiState: State<AnalyticsUiState>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = cardSurfaceColor()),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                // Reading uiState.value during composition makes the card recompose when the state
                // changes; an empty breakdown gives a total of 0.
                val total = uiState.value.categoryBreakdown.sumOf { it.amount }
                val colors = chartColors()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Colours wrap around by index: with five chart colours, the sixth category
                    // (index 5) reuses colors[0].
                    val donutSlices = uiState.value.categoryBreakdown.mapIndexed { i, slice ->
                        DonutSlice(
                            label = slice.categoryName,
                            value = slice.amount,
                            color = colors[i % colors.size]
                        )
                    }
                    // "%.0f" rounds to whole rupees, so a total of 1234.56 shows as ₹1235.
                    DonutChart(
                        slices = donutSlices,
                        modifier = Modifier.size(120.dp),
                        content = {
                            Text(text = "₹${"%.0f".format(total)}")
                        }
                    )
                    Spacer(Modifier.width(20.dp))
                    // weight(1f) gives the legend the row width left after the 120dp donut and the
                    // 20dp spacer.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Uses the same index-to-colour rule as the slices, so each legend swatch
                        // matches its slice.
                        uiState.value.categoryBreakdown.forEachIndexed { i, slice ->
                            ChartLegendRow(
                                color = colors[i % colors.size],
                                label = slice.categoryName,
                                value = "₹${"%.0f".format(slice.amount)}"
                            )
                        }
                    }
                }
            }
        }
    }
}
