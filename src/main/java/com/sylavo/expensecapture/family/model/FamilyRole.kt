/*
 * Member roles in a family, each with its label for display.
 */
package com.sylavo.expensecapture.family.model

enum class FamilyRole(val displayName: String) {
    OWNER("Owner"),
    ADMIN("Admin"),
    MEMBER("Member"),
    VIEWER("Viewer"),
}
