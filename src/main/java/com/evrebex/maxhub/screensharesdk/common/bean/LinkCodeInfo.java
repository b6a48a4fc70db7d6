package com.evrebex.maxhub.screensharesdk.common.bean;

/**
 * The cloud's information on a cast code (ApiService.getLinkCodeInfo); the app reads no field of
 * it.
 */
public class LinkCodeInfo {
}
