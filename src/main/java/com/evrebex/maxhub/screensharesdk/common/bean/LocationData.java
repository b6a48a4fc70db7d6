package com.evrebex.maxhub.screensharesdk.common.bean;

/**
 * The cloud's answer to where this phone's address is (ApiService.getLocationCode); the app reads
 * no field of it.
 */
public class LocationData {
}
