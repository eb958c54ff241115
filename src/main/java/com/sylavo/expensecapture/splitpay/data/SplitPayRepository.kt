/*
 * Stores smart splits, their participants and users' pay profiles in three Firestore collections,
 * and reads them back through one-time suspend calls or live Flows. Writes go through result(),
 * which maps familyResult's outcome onto SplitPayResult. Reads return the object, or null. Phone
 * numbers pass through normalizePhoneNumber both when saved and when looked up, so the stored and
 * searched forms match. Participants point to their split through splitId and to a user through
 * participantUserId, and the observe methods query on those fields.
 */
package com.sylavo.expensecapture.splitpay.data

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.sylavo.expensecapture.family.data.FamilyResult
import com.sylavo.expensecapture.family.data.familyResult
import com.sylavo.expensecapture.family.data.observe
import com.sylavo.expensecapture.splitpay.model.ParticipantStatus
import com.sylavo.expensecapture.splitpay.model.SmartSplit
import com.sylavo.expensecapture.splitpay.model.SmartSplitParticipant
import com.sylavo.expensecapture.splitpay.model.UserPayProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

/** Digits only, with India's 91 in front of a 10-digit (or 0-prefixed) number; blank when there are no digits. */
fun normalizePhoneNumber(raw: String): String {
    // Examples: "98765 43210" and "098765-43210" both give "919876543210", and "+91 98765 43210"
    // already has 12 digits, so it stays "919876543210".
    val digits = raw.filter(Char::isDigit)
    return when {
        digits.length == 10 -> "91$digits"
        digits.length == 11 && digits.startsWith("0") -> "91" + digits.drop(1)
        else -> digits
    }
}

/** Smart splits (`smartSplits`), their participants (`smartSplitParticipants`) and pay profiles (`users`). */
class SplitPayRepository(firestore: FirebaseFirestore = FirebaseFirestore.getInstance()) {
    private val users = firestore.collection("users")
    private val splits = firestore.collection("smartSplits")
    private val participants = firestore.collection("smartSplitParticipants")

    suspend fun findUserByPhone(phone: String): UserPayProfile? {
        // A phone with no digits returns null without running a query.
        val normalized = normalizePhoneNumber(phone).ifBlank { return null }
        // When several profiles share a phone, only the first matching document is used.
        return users.whereEqualTo("phone", normalized).get().await().documents.firstOrNull()?.toObject(UserPayProfile::class.java)
    }

    suspend fun getProfile(uid: String): UserPayProfile? = users.document(uid).get().await().toObject(UserPayProfile::class.java)

    suspend fun saveProfile(profile: UserPayProfile): SplitPayResult<Unit> =
        result { users.document(profile.uid).set(profile.copy(phone = normalizePhoneNumber(profile.phone))).await() }

    /** Stores the split and one document per participant; returns the split id. */
    suspend fun createSplit(split: SmartSplit, participants: List<SmartSplitParticipant>): SplitPayResult<String> = result {
        // document() creates the id on the client, so the id can be stored inside the split and
        // copied to each participant.
        val ref = splits.document()
        ref.set(split.copy(id = ref.id)).await()
        // this.participants is the collection field, hidden here by the parameter of the same
        // name. Each participant gets its own generated id and the new split's id, and the writes
        // are awaited one after another.
        participants.forEach { p -> this.participants.document().let { it.set(p.copy(id = it.id, splitId = ref.id)).await() } }
        ref.id
    }

    suspend fun deleteSplit(split: SmartSplit, participants: List<SmartSplitParticipant>): SplitPayResult<Unit> = result {
        // The participant documents are deleted before the split itself.
        participants.forEach { this.participants.document(it.id).delete().await() }
        splits.document(split.id).delete().await()
    }

    suspend fun updateParticipantStatus(splitId: String, participantId: String, status: ParticipantStatus): SplitPayResult<Unit> = result {
        participants.document(participantId).update("status", status).await()
        // After the status write completes, also sets the split's updatedAt to the current time.
        splits.document(splitId).update("updatedAt", System.currentTimeMillis()).await()
    }

    /**
     * A single read, not a live listener.
     */
    suspend fun getSplitOnce(splitId: String): SmartSplit? = splits.document(splitId).get().await().toObject(SmartSplit::class.java)

    fun observeParticipants(splitId: String): Flow<List<SmartSplitParticipant>> =
        participants.whereEqualTo("splitId", splitId).observe(SmartSplitParticipant::class.java)

    /** Splits the user paid for, newest first. */
    fun observeMySplits(uid: String): Flow<List<SmartSplit>> =
        splits.whereEqualTo("payerId", uid).orderBy("createdAt", Query.Direction.DESCENDING).observe(SmartSplit::class.java)

    /** The user's shares that are not settled yet. */
    fun observeSplitsIOwe(uid: String): Flow<List<SmartSplitParticipant>> =
        owed(uid).map { list -> list.filter { it.status != ParticipantStatus.CONFIRMED } }

    /** The user's settled shares (history). */
    fun observeHistory(uid: String): Flow<List<SmartSplitParticipant>> =
        owed(uid).map { list -> list.filter { it.status == ParticipantStatus.CONFIRMED } }

    /**
     * Participants whose participantUserId is this user. Guests have null there and never appear.
     * Every status except CONFIRMED counts as owed, and CONFIRMED counts as history.
     */
    private fun owed(uid: String) = participants.whereEqualTo("participantUserId", uid).observe(SmartSplitParticipant::class.java)

    /**
     * Maps Success and Failure one to one, keeping the value or the message.
     */
    private suspend fun <T> result(block: suspend () -> T): SplitPayResult<T> = when (val r = familyResult(block)) {
        is FamilyResult.Success -> SplitPayResult.Success(r.value)
        is FamilyResult.Failure -> SplitPayResult.Failure(r.message)
    }
}
