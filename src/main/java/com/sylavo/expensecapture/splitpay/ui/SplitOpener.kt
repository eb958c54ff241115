/*
 * Wraps onOpenSplit into a click callback bound to this split's id.
 */
package com.sylavo.expensecapture.splitpay.ui

import com.sylavo.expensecapture.splitpay.model.SmartSplit

internal fun splitOpener(
    onOpenSplit: (String) -> Unit,
    split: SmartSplit
): () -> Unit = { onOpenSplit(split.id) }
