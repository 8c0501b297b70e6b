// Stand-in for the Solana Mobile Wallet Adapter library (not served by any registry here):
// only the sign-in payload that WalletController builds.
package com.solana.mobilewalletadapter.common.signin

class SignInWithSolana {
    class Payload(val domain: String, val statement: String)
}
