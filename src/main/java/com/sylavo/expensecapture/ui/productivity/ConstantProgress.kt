package com.sylavo.expensecapture.ui.productivity

/**
 * Returns the fixed progress value it was created with.
 */
internal class ConstantProgress(private val progress: Float) : () -> Float {
    /**
     * Every call returns the same value, fixed at construction.
     */
    override fun invoke(): Float = progress
}
