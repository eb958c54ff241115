/*
 * Wraps Firebase email auth and offers the auth state as a flow. Sign-in and sign-up trim the
 * email, await the task and turn any exception into an AuthResult that carries its message.
 */
package com.sylavo.expensecapture.family.data

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/** Email sign-in for family sharing and smart splits. */
class FamilyAuthRepository(private val auth: FirebaseAuth = FirebaseAuth.getInstance()) {
    /**
     * The JVM name keeps this getter from clashing with getCurrentUser(), which would otherwise
     * compile to the same signature.
     */
    @get:JvmName("currentUserProperty")
    val currentUser: FirebaseUser? get() = auth.currentUser

    fun getCurrentUser(): FirebaseUser? = auth.currentUser

    fun observeAuthState(): Flow<FirebaseUser?> = callbackFlow {
        // Each auth change pushes the current user, and awaitClose removes the listener once the
        // collector stops.
        val listener = FirebaseAuth.AuthStateListener { trySend(it.currentUser) }
        auth.addAuthStateListener(listener)
        awaitClose { auth.removeAuthStateListener(listener) }
    }

    suspend fun signIn(email: String, password: String): AuthResult =
        authResult { auth.signInWithEmailAndPassword(email.trim(), password).await() }

    suspend fun signUp(email: String, password: String): AuthResult =
        authResult { auth.createUserWithEmailAndPassword(email.trim(), password).await() }

    fun signOut() = auth.signOut()

    private suspend fun authResult(block: suspend () -> Unit): AuthResult =
        when (val r = familyResult(block)) {
            is FamilyResult.Success -> AuthResult(success = true)
            is FamilyResult.Failure -> AuthResult(success = false, errorMessage = r.message)
        }
}
