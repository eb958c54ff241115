/*
 * Key function ignoring its argument and always returning null.
 */
package com.sylavo.expensecapture.family.ui.modules

object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
