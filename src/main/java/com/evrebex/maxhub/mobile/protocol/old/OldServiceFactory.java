/*
 * Builds the services of the first protocol. Only the command channel, the mirror service and the
 * video sender get real objects, and each call returns a new one. Every other factory method
 * returns null, so callers must check for null before using a service from this factory.
 */
package com.evrebex.maxhub.mobile.protocol.old;

import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.base.MediaControl;
import com.evrebex.maxhub.mobile.protocol.base.MenuMonitor;
import com.evrebex.maxhub.mobile.protocol.base.Mirror;
import com.evrebex.maxhub.mobile.protocol.base.MirrorDataSender;
import com.evrebex.maxhub.mobile.protocol.base.PhotoBrowse;
import com.evrebex.maxhub.mobile.protocol.base.PhotoMonitor;
import com.evrebex.maxhub.mobile.protocol.base.RemoteControl;
import com.evrebex.maxhub.mobile.protocol.base.ServiceFactory;
import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;
import com.evrebex.maxhub.mobile.protocol.old.command.OldCommandService;
import com.evrebex.maxhub.mobile.protocol.old.mirror.OldMirrorService;
import com.evrebex.maxhub.mobile.protocol.old.projection.OldMirrorDataSender;

/**
 * The first protocol's services: its command channel, the mirror commands on it and the video
 * sender. Boards of that version offer nothing else, so the other services are null.
 */
public class OldServiceFactory implements ServiceFactory {
    @Override
    public Command.Service createCommandService() {
        // A new instance on each call, so the caller keeps the one it connects with; a second call
        // does not share its socket or listeners.
        return new OldCommandService();
    }

    @Override
    public MenuMonitor.Service createConnetMonitorService() {
        // Null means the board offers no such service; callers must check for it.
        return null;
    }

    @Override
    public MediaControl.Service createMediaControlService() {
        return null;
    }

    @Override
    public MirrorDataSender.Sender createMirrorDataSender() {
        // Frames of this protocol go through their own sender rather than the command socket.
        return new OldMirrorDataSender();
    }

    @Override
    public Mirror.Service createMirrorService() {
        // Mirror commands are built on the command channel that this factory's
        // createCommandService supplies.
        return new OldMirrorService();
    }

    @Override
    public PhotoBrowse.Service createPhotoBrowseService() {
        return null;
    }

    @Override
    public PhotoMonitor.Service createPhotoMonitorService() {
        return null;
    }

    @Override
    public RemoteControl.Service createRemoteTouchService() {
        // Null, like the other unsupported services, so remote touch is unavailable here.
        return null;
    }

    @Override
    public SessionAudit.Service createSessionAuditService() {
        return null;
    }
}
