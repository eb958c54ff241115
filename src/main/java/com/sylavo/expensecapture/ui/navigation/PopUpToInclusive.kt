/*
 * Reusable popUpTo options block that sets inclusive, so the destination named in popUpTo is
 * removed along with everything above it.
 */
package com.sylavo.expensecapture.ui.navigation

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
