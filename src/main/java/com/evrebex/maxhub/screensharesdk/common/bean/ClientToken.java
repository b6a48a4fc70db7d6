package com.evrebex.maxhub.screensharesdk.common.bean;

/**
 * The cloud's answer to a client-credentials token request (ApiService.accessPinCodeToke); the
 * app reads no field of it.
 */
public class ClientToken {
}
