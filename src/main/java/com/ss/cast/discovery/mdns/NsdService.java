package com.ss.cast.discovery.mdns;

import java.util.HashMap;
import java.util.Map;

/**
 * One DNS-SD service as the NSD helpers report it: its name and type, and once resolved its host, port and TXT
 * attributes.
 */
public class NsdService {
    private final String name;
    private final String type;
    private String host;
    private int port;
    private final Map<String, String> attributes = new HashMap<>();

    public NsdService(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "NsdService{" + name + ", " + type + ", " + host + ":" + port + ", " + attributes + "}";
    }
}
