/*
 * Picks a dark or a light Material 3 color scheme from the system setting and sets only its
 * primary color. Also holds the shared text style for money amounts.
 */
package com.sylavo.expensecapture.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Text style for money amounts. */
val amountBody = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold)

@Composable
fun ExpenseCaptureTheme(content: @Composable () -> Unit) {
    // Every color role other than primary keeps the Material default. The choice is made again
    // whenever the system dark setting changes.
    val colors = if (isSystemInDarkTheme()) darkColorScheme(primary = Color(0xFF80CBC4))
    else lightColorScheme(primary = Color(0xFF00695C))
    MaterialTheme(colorScheme = colors, content = content)
}
