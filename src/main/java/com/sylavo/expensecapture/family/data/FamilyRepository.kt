/*
 * Keeps families, memberships and invitations in three top-level Firestore collections. Creating a
 * family writes the family document and then an OWNER membership. Inviting stores an invitation
 * under a random code. Joining looks up an open invitation by that code, adds a membership in the
 * proposed role and then marks the invitation accepted. Each membership lives at a fixed id built
 * from the family and the user, and it gets its permissions from its role when it is added.
 */
package com.sylavo.expensecapture.family.data

import com.google.firebase.firestore.FirebaseFirestore
import com.sylavo.expensecapture.family.model.FamilyMember
import com.sylavo.expensecapture.family.model.FamilyRole
import com.sylavo.expensecapture.family.model.Invitation
import com.sylavo.expensecapture.family.model.PermissionSet
import com.sylavo.expensecapture.splitpay.data.normalizePhoneNumber
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.tasks.await
import java.security.SecureRandom

/** Families (`families`), their members (`familyMembers`, one document per family and user) and invitations. */
class FamilyRepository(private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()) {
    private val families = firestore.collection("families")
    private val members = firestore.collection("familyMembers")
    private val invitations = firestore.collection("invitations")

    /** Creates a family with [ownerId] as its OWNER and returns the family id. */
    suspend fun createFamily(name: String, ownerId: String, ownerName: String): FamilyResult<String> = familyResult {
        // document() assigns the new id locally, so the same id serves the membership and the
        // return value.
        val ref = families.document()
        ref.set(mapOf("name" to name, "ownerId" to ownerId, "createdAt" to System.currentTimeMillis())).await()
        addMember(ref.id, name, ownerId, ownerName, FamilyRole.OWNER)
        ref.id
    }

    /** Stores an invitation for the number (digits with country code) under a fresh code; throws on failure. */
    suspend fun inviteMember(familyId: String, invitedBy: String, rawPhoneNumber: String, role: FamilyRole): Invitation {
        // A number that normalizes to blank makes require throw with this message.
        val digits = normalizePhoneNumber(rawPhoneNumber)
        require(digits.isNotBlank()) { "Enter a mobile number" }
        val ref = invitations.document()
        // Six picks from a 32-character alphabet through SecureRandom give 32^6, about 1.07
        // billion, possible codes.
        val code = (1..6).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")
        val invitation = Invitation(ref.id, familyId, code, invitedBy, digits, role, System.currentTimeMillis())
        ref.set(invitation).await()
        return invitation
    }

    /** Joins the family of an open invitation with [inviteCode], in its role; returns the family id. */
    suspend fun joinFamily(inviteCode: String, userId: String, displayName: String): FamilyResult<String> = familyResult {
        // The code is trimmed and uppercased to match stored codes, so " ab3k7z " finds AB3K7Z.
        // Only invitations with no acceptedBy match, and the first one is used.
        val doc = invitations.whereEqualTo("inviteCode", inviteCode.trim().uppercase()).whereEqualTo("acceptedBy", null)
            .get().await().documents.firstOrNull() ?: error("No open invitation with this code")
        val invitation = doc.toObject(Invitation::class.java)!!
        // A family document without a name gives the membership an empty family name.
        val familyName = families.document(invitation.familyId).get().await().getString("name").orEmpty()
        addMember(invitation.familyId, familyName, userId, displayName, invitation.proposedRole)
        invitations.document(doc.id).update("acceptedBy", userId).await()
        invitation.familyId
    }

    fun observeMembers(familyId: String): Flow<List<FamilyMember>> =
        members.whereEqualTo("familyId", familyId).orderBy("joinedAt").observe(FamilyMember::class.java)

    /** The user's memberships, one per family they belong to. */
    fun observeMemberships(userId: String): Flow<List<FamilyMember>> =
        members.whereEqualTo("userId", userId).orderBy("joinedAt").observe(FamilyMember::class.java)

    /** Saves a member's role and permissions. */
    suspend fun updateMember(member: FamilyMember): FamilyResult<Unit> =
        familyResult { members.document("${member.familyId}_${member.userId}").set(member).await() }

    /**
     * The id "{familyId}_{userId}", for example f1_u9, allows one membership per user and family,
     * and set overwrites an existing one.
     */
    private suspend fun addMember(familyId: String, familyName: String, userId: String, name: String, role: FamilyRole) {
        val member = FamilyMember(familyId, familyName, userId, name, role, permissionsFor(role), System.currentTimeMillis())
        members.document("${familyId}_$userId").set(member).await()
    }

    /**
     * MEMBER gets read and write, and VIEWER keeps only read, with the other flags taking their
     * false defaults.
     */
    private fun permissionsFor(role: FamilyRole) = when (role) {
        FamilyRole.OWNER, FamilyRole.ADMIN -> PermissionSet(read = true, write = true, approve = true, manageMembers = true)
        FamilyRole.MEMBER -> PermissionSet(read = true, write = true)
        FamilyRole.VIEWER -> PermissionSet(read = true)
    }

    private companion object {
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val random = SecureRandom()
    }
}
