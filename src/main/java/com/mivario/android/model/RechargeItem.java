/*
 * Data holder for one recharge option: amount, icon, coins and bonus.
 */
package com.mivario.android.model;

public class RechargeItem {
    public int Amount;
    public String Icon;
    public int GameCoinAmount;
    public int BonusAmount;
}
