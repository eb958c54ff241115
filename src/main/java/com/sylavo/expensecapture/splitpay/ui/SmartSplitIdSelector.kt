/*
 * Uses a SmartSplit's id as its list item key.
 */
package com.sylavo.expensecapture.splitpay.ui

import com.sylavo.expensecapture.splitpay.model.SmartSplit

internal val smartSplitKey: (SmartSplit) -> String = { it.id }
