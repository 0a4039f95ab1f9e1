/*
 * Holds one purchasable package: chargeType says whether it is a month or a gold charge, and
 * payAmount is its price. compareTo orders packages by type first and then by price.
 */
package com.obvetro.socialgram.model;

import java.io.Serializable;

public class SellPackage implements Serializable,Comparable<SellPackage>{
	private static final long serialVersionUID = 1L;
	public static final int TYPE_MONTH = 0;
	public static final int TYPE_GOLD = 1;

	private int chargeMonthAmount;
	private int chargeGoldAmount;
	private int chargeType;
	private int payAmount;
	public int getChargeMonthAmount() {
		return chargeMonthAmount;
	}
	public void setChargeMonthAmount(int chargeMonthAmount) {
		this.chargeMonthAmount = chargeMonthAmount;
	}
	public int getChargeGoldAmount() {
		return chargeGoldAmount;
	}
	public void setChargeGoldAmount(int chargeGoldAmount) {
		this.chargeGoldAmount = chargeGoldAmount;
	}
	public int getChargeType() {
		return chargeType;
	}
	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}
	public int getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}
	
	/**
	 * Types sort in descending order, and within one type packages sort by ascending payAmount. A
	 * gold package comes before any month package, and month packages paying 6 come before those
	 * paying 30. A null argument fails the instanceof test and compares as 0.
	 */
	@Override
	public int compareTo(SellPackage another) {
		int ret = 0;
		if (another instanceof SellPackage) {
			SellPackage o = (SellPackage) another;
			if(o.getChargeType() > this.getChargeType())
				ret = 1;
			else if(o.getChargeType() < this.getChargeType())
				ret = -1;
			else if (o.getPayAmount() < this.getPayAmount())
				ret = 1;
			else if (o.getPayAmount() > this.getPayAmount())
				ret = -1;
		}
		return ret;
	}
}
