// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, Play services): no real
// authentication. Its sign-in screen signs a local placeholder account in at once; the account is
// kept in the app's preferences until signOut. The token is a stand-in the Drive stand-in accepts.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class GoogleSignInAccount(val email: String?) {
    val idToken: String? get() = email?.let { "standin-$it" }
}

object GoogleSignIn {
    private const val EXTRA_EMAIL = "standin_email"
    private fun sp(context: Context) = context.getSharedPreferences("standin_google_signin", Context.MODE_PRIVATE)

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = sp(context).getString("email", null)?.let(::GoogleSignInAccount)
    fun getSignInIntent(context: Context) = Intent(context, SignInActivity::class.java)
    fun getSignedInAccountFromIntent(data: Intent?): GoogleSignInAccount? = data?.getStringExtra(EXTRA_EMAIL)?.let(::GoogleSignInAccount)

    /** Signs [email] in and returns the result the sign-in screen hands back. */
    fun signIn(context: Context, email: String): Intent {
        sp(context).edit().putString("email", email).commit()
        return Intent().putExtra(EXTRA_EMAIL, email)
    }

    fun signOut(context: Context) {
        sp(context).edit().clear().commit()
    }
}

/** The sign-in screen: signs the placeholder account in and returns at once. */
class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, GoogleSignIn.signIn(this, "user@localhost"))
        finish()
    }
}
