package com.tencent.stat;

/** Stand-in for Tencent MTA's start failure (the stand-in never fails). */
public class MtaSDkException extends Exception {
	public MtaSDkException(String message) {
		super(message);
	}
}
