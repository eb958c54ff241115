/*
 * Names each stage of the onboarding flow as an enum constant.
 */
package com.sylavo.expensecapture.ui.onboarding

/**
 * Onboarding flow steps.
 */
enum class OnboardingStep {
    LANGUAGE,
    WELCOME,
    SMS_PERMISSION,
    SCANNING,
    NOTIFICATION_PERMISSION,
    FIRST_VALUE,
}
