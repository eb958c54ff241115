/*
 * Per-member flags; by default only read is granted.
 */
package com.sylavo.expensecapture.family.model

data class PermissionSet(
    val read: Boolean = true,
    val write: Boolean = false,
    val approve: Boolean = false,
    val manageMembers: Boolean = false,
)
