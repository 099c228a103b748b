/*
 * The two sign-in states that UserRepository publishes through its userState flow.
 */
package data

sealed class UserState {
    object SignedIn : UserState()
    object SignedOut : UserState()
}
