package com.mivario.android.model;

/**
 * The user's game-coin balance.
 */
public class Wallet {
    public int Coins;
}
