package com.sylavo.expensecapture.splitpay.ui

// Default per-item lookup for lazy lists: every item maps to null.
internal object NullItemKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy list fall back to position-based item identity.
     */
    override fun invoke(item: Any?): Any? = null
}
