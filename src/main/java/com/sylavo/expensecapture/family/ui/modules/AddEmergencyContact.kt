/*
 * Builds an emergency contact from the entered values, stamps its creation time and passes it to
 * the repository with the acting user's id and name.
 */
package com.sylavo.expensecapture.family.ui.modules

import com.sylavo.expensecapture.family.data.EmergencyContactRepository
import com.sylavo.expensecapture.family.model.EmergencyContact

suspend fun addEmergencyContact(
    repository: EmergencyContactRepository,
    familyId: String,
    name: String,
    phone: String,
    relationship: String,
    currentUserId: String,
    currentUserName: String
) {
    // createdAt comes from the device clock, in milliseconds since the Unix epoch.
    repository.add(
        EmergencyContact(
            familyId = familyId,
            name = name,
            phone = phone,
            relationship = relationship,
            createdAt = System.currentTimeMillis()
        ),
        currentUserId,
        currentUserName
    )
}
