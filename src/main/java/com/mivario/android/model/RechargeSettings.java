/*
 * Data holder wrapping the array of recharge items listed under Weixin.
 */
package com.mivario.android.model;

public class RechargeSettings {
    public RechargeItem[] Weixin;
}
