// Stand-in for Firebase Authentication: email/password accounts kept in memory for this process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val email: String)

class FirebaseAuth private constructor() {
    private val accounts = HashMap<String, Pair<String, FirebaseUser>>() // email -> password, user
    private val listeners = mutableListOf<AuthStateListener>()

    @Volatile var currentUser: FirebaseUser? = null
        private set

    fun interface AuthStateListener { fun onAuthStateChanged(auth: FirebaseAuth) }

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(this) { listeners += listener }
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) = synchronized(this) { listeners -= listener; Unit }

    /**
     * Any password is accepted and the Task holds the user. Firebase instead rejects passwords
     * under six characters and returns an AuthResult. A taken email fails here with
     * IllegalStateException rather than FirebaseAuthUserCollisionException.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        val user = synchronized(this) {
            if (email in accounts) return Tasks.forException(IllegalStateException("An account already exists for $email"))
            FirebaseUser(UUID.randomUUID().toString(), email).also { accounts[email] = password to it }
        }
        return signedIn(user)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        val account = synchronized(this) { accounts[email] }
        if (account == null || account.first != password) return Tasks.forException(IllegalArgumentException("Wrong email or password"))
        return signedIn(account.second)
    }

    fun signOut() { changeUser(null) }

    private fun signedIn(user: FirebaseUser) = Tasks.forResult(user).also { changeUser(user) }

    private fun changeUser(user: FirebaseUser?) {
        currentUser = user
        synchronized(this) { listeners.toList() }.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }
        @JvmStatic fun getInstance(): FirebaseAuth = shared
    }
}
