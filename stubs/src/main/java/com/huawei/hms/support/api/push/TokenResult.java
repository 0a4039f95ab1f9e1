package com.huawei.hms.support.api.push;

/** Stand-in for Huawei HMS push's token request result; the token itself comes to PushReceiver.onToken. */
public class TokenResult {
}
