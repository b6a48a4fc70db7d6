package com.vivo.httpdns.config;

/** Stand-in for the HTTP-DNS SDK's request configuration, which its request interfaces take. */
public class Config {
}
