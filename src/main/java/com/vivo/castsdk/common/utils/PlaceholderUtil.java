/*
 * Declares an empty final class with no members or behaviour.
 */
package com.vivo.castsdk.common.utils;

public final class PlaceholderUtil{}
