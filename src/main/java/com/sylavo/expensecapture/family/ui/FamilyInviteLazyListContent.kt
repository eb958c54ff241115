/*
 * Builds the rows of the family invite list. As a function over LazyListScope, an instance can be
 * passed to a lazy list as its content. The invite form header always comes first and gets the
 * shared state holders and repositories. An error row follows only while errorState holds a
 * message, and an invite card follows only once latestInvitationState holds an invitation.
 */
package com.sylavo.expensecapture.family.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import com.sylavo.expensecapture.family.data.FamilyAuthRepository
import com.sylavo.expensecapture.family.data.FamilyRepository
import com.sylavo.expensecapture.family.model.FamilyRole
import com.sylavo.expensecapture.family.model.Invitation
import kotlinx.coroutines.CoroutineScope

internal class FamilyInviteLazyListContent(
    private val roleExpandedState: MutableState<Boolean>,
    private val proposedRoleState: MutableState<FamilyRole>,
    private val pickContact: () -> Unit,
    private val phoneState: MutableState<String>,
    private val authRepository: FamilyAuthRepository,
    private val coroutineScope: CoroutineScope,
    private val errorState: MutableState<String?>,
    private val familyRepository: FamilyRepository,
    private val familyId: String,
    private val context: Context,
    private val latestInvitationState: MutableState<Invitation?>,
    private val familyName: String,
    private val clipboard: ClipboardManager,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            FamilyInviteHeaderItem(
                roleExpandedState = roleExpandedState,
                proposedRoleState = proposedRoleState,
                pickContact = pickContact,
                phoneState = phoneState,
                authRepository = authRepository,
                coroutineScope = coroutineScope,
                errorState = errorState,
                familyRepository = familyRepository,
                familyId = familyId,
                context = context,
                latestInvitationState = latestInvitationState,
                familyName = familyName,
            )
        }
        // The value is copied into a local so the null check can smart-cast it, because a
        // MutableState property cannot be smart-cast. The item then shows the message read when
        // the list was built.
        val errorMessage = errorState.value
        if (errorMessage != null) {
            lazyListScope.item {
                ErrorMessageItem(message = errorMessage)
            }
        }
        // Only the invite card gets the clipboard; the header never receives it.
        latestInvitationState.value?.let { invitation ->
            lazyListScope.item {
                InviteCardItem(invitation = invitation, clipboard = clipboard)
            }
        }
    }
}
