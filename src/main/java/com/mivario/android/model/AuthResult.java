/*
 * Plain data holder for a login result: a token plus the user account and wallet.
 */
package com.mivario.android.model;

public class AuthResult {
    public String Token;
    public User Account;
    public Wallet Wallet;
}
