/*
 * Builds the analytics screen's scrolling list as an object that can be passed wherever a
 * LazyListScope content lambda is expected. Each call to invoke appends items in a fixed order:
 * month spend, an optional category section, cash flow, transaction stats, biggest expense, and an
 * optional top-merchants card. Every item gets the same State holder rather than a snapshot of its
 * value, so each one reads the current state itself. The category and merchant sections are added
 * only when their lists in the state are not empty.
 */
package com.sylavo.expensecapture.ui.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.sylavo.expensecapture.ui.common.CategoryVisuals
import com.sylavo.expensecapture.ui.common.IconBadge
import com.sylavo.expensecapture.ui.common.cardSurfaceColor
import com.sylavo.expensecapture.ui.theme.amountBody

/**
 * Because the class implements the function type, an instance can stand in directly for a list
 * content lambda. The view model is passed on only to the month spend item.
 */
internal class AnalyticsLazyColumnContent(
    private val uiState: State<AnalyticsUiState>,
    private val viewModel: AnalyticsViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            MonthSpendItem(uiState, viewModel)
        }
        // Emptiness is checked each time invoke runs. With no category data, both the header and
        // the breakdown are skipped, so the list never shows an empty section.
        if (!uiState.value.categoryBreakdown.isEmpty()) {
            // The header is a ready-made content lambda passed with a null key, so the lazy list
            // keys it by its position.
            listScope.item(null, content = categoryHeader)
            listScope.item {
                CategoryBreakdownItem(uiState)
            }
        }
        // Cash flow, stats and biggest expense are added whatever the state holds, so their
        // composables see empty or zero values too.
        listScope.item(null, content = cashFlowHeader)
        listScope.item {
            CashFlowItem(
                uiState
            )
        }
        listScope.item {
            TransactionStatsItem(uiState)
        }
        listScope.item(null, content = biggestExpenseHeader)
        listScope.item {
            BiggestExpenseItem(
                uiState
            )
        }
        // Same rule as for categories: the header and card appear only if at least one merchant is
        // present, so the card never renders without rows.
        if (!uiState.value.topMerchants.isEmpty()) {
            listScope.item(null, content = topMerchantsHeader)
            listScope.item {
                // One card holds every merchant row. Each entry is destructured as (merchant,
                // amount), so list elements must provide component1 and component2.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = cardSurfaceColor()),
                    elevation = CardDefaults.cardElevation(1.dp),
                    content = {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            content = {
                                uiState.value.topMerchants.forEachIndexed { index, (merchant, amount) ->
                                    // The colors depend only on the merchant name, so each row's
                                    // badge is colored by name and not by its place in the list.
                                    // The first component is the icon tint and the second is the
                                    // badge background. Swapping them inverts the badge.
                                    val (tint, container) = CategoryVisuals.colorPairFor(merchant)
                                    // The name Text has weight 1, so it fills the space left after
                                    // the badge, the spacers and the amount. A long name is cut to
                                    // one line with an ellipsis while the amount keeps its full
                                    // width. The amount is shown with two decimals, so 1234.5
                                    // renders as ₹1234.50.
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(16.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Start,
                                        content = {
                                            IconBadge(
                                                Icons.Filled.Storefront,
                                                tint,
                                                container
                                            )
                                            Spacer(Modifier.width(12.dp))
                                            Text(
                                                text = merchant,
                                                modifier = Modifier.weight(1F),
                                                overflow = TextOverflow.Ellipsis,
                                                maxLines = 1,
                                                style = MaterialTheme.typography.bodyMedium
                                            )
                                            Spacer(Modifier.width(12.dp))
                                            Text(
                                                text = "₹${
                                                    String.format(
                                                        "%.2f",
                                                        amount
                                                    )
                                                }",
                                                style = amountBody
                                            )
                                        }
                                    )
                                    // No divider after the last merchant row
                                    if (index != uiState.value.topMerchants.lastIndex) {
                                        // With three merchants, indices 0 and 1 get a divider and
                                        // index 2 does not, giving two dividers. The 16dp
                                        // horizontal inset matches the row padding.
                                        HorizontalDivider(
                                            modifier = Modifier.padding(horizontal = 16.dp)
                                        )
                                    }
                                }
                            }
                        )
                    }
                )
            }
        }
    }
}
