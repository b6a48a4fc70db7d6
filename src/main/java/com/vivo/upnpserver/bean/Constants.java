/*
 * Empty final class that declares no constants, fields or methods.
 */
package com.vivo.upnpserver.bean;

public final class Constants {}
