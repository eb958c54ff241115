package com.sylavo.expensecapture.ui.onboarding

import com.sylavo.expensecapture.App
import com.sylavo.expensecapture.data.db.entity.ConsentEntity

/**
 * Records the result of the SMS permission request.
 */
internal suspend fun recordSmsConsent(
    app: App,
    granted: Boolean,
) {
    // Only saves the choice; unlike the other helpers it never changes step.
    app.database.consentDao().upsert(
        ConsentEntity(
            "SMS",
            granted,
        )
    )
}
