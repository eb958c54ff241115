/*
 * Shows a calculator whose display is the typed expression itself. Each key press rewrites expr,
 * and = hands it to evaluate, which splits it into tokens and works it out with × and ÷ applied
 * before + and −. The result, or "Error", then becomes the new expression, so later keys carry on
 * from it.
 */
package com.sylavo.expensecapture.ui.calculator

import androidx.compose.foundation.layout.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A plain calculator: digits, + − × ÷ with × and ÷ binding first, = and C. */
@Composable
fun CalculatorScreen(onBack: () -> Unit) {
    var expr by remember { mutableStateOf("") }
    Scaffold(topBar = {
        TopAppBar(title = { Text("Calculator") },
            navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            Text(expr.ifEmpty { "0" }, style = MaterialTheme.typography.displaySmall)
            listOf("789÷", "456×", "123−", "C0=+").forEach { row ->
                Row {
                    row.forEach { key ->
                        Button({
                            // C empties the expression. = shows a whole result without its
                            // fraction (6÷2 gives 3.0, shown as "3") and any other result as the
                            // double's text. Any other key first drops a leftover "Error", so
                            // typing starts afresh.
                            expr = when (key) {
                                'C' -> ""
                                '=' -> evaluate(expr)?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() } ?: "Error"
                                else -> (if (expr == "Error") "" else expr) + key
                            }
                        }, Modifier.weight(1f).padding(4.dp)) { Text("$key") }
                    }
                }
            }
        }
    }
}

/** Value of [expr] (numbers joined by + − × ÷, × and ÷ first), or null when it is malformed or not finite. */
private fun evaluate(expr: String): Double? {
    val tokens = Regex("""\d+(\.\d+)?|[+−×÷]""").findAll(expr).map { it.value }.toList()
    // Valid input alternates number and operator, so the token count is odd, and the tokens must
    // rejoin to exactly expr. Empty input, "1+" (two tokens), "1++2" (four tokens) and stray
    // characters all give null.
    if (tokens.size % 2 == 0 || tokens.joinToString("") != expr) return null
    var sum = 0.0
    // sum holds finished terms and term the running product. For "2+3×4−5": term is 2; + makes sum
    // 2 and term 3; × makes term 12; − makes sum 14 and term −5; the result is 9. A leading
    // operator fails the number parse here and gives null.
    var term = tokens[0].toDoubleOrNull() ?: return null
    for (i in 1 until tokens.size step 2) {
        val n = tokens[i + 1].toDoubleOrNull() ?: return null
        when (tokens[i]) {
            "×" -> term *= n
            "÷" -> term /= n
            "+" -> { sum += term; term = n }
            else -> { sum += term; term = -n }
        }
    }
    // Division by zero yields an infinite or NaN value, which becomes null and is shown as
    // "Error".
    return (sum + term).takeIf { it.isFinite() }
}
