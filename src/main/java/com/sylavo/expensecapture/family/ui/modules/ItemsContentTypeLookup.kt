/*
 * Maps a list index to the content type of that item.
 */
package com.sylavo.expensecapture.family.ui.modules

class ItemsContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
