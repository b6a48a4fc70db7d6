package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol;

import com.evrebex.maxhub.mobile.protocol.base.RemoteControl;

/**
 * The board's remote touch of the new protocol; nothing is asked of it yet.
 */
public class RemoteControlService implements RemoteControl.Service {
}
