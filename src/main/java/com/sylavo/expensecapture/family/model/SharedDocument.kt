/*
 * Record of an uploaded family file, with storagePath pointing to it in Storage.
 */
package com.sylavo.expensecapture.family.model

data class SharedDocument(
    val id: String = "",
    val familyId: String = "",
    val name: String = "",
    val storagePath: String = "",
    val createdByUserId: String = "",
    val createdAt: Long = 0,
)
