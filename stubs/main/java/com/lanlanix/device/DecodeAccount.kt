// Stand-in for the receiver's built-in CORS account decoder (its keys are not in the tree).
// It always refuses: no account is decoded.
package com.lanlanix.device

class DecodedAccount(val ip: String, val port: Int, val mountPoint: String, val account: String, val password: String)

object DecodeAccount {
    @Suppress("UNUSED_PARAMETER")
    fun decodeAccount(sign: String, sn: String, isGS52: Boolean): DecodedAccount? = null
}
