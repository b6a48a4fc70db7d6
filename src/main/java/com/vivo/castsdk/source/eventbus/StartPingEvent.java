/*
 * Empty marker event; ServiceEventHandler answers it by turning on source frame dropping and
 * calling onStartPing(false).
 */
package com.vivo.castsdk.source.eventbus;

public class StartPingEvent {
}
