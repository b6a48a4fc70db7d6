/*
 * Builds the new-protocol implementation of each service interface that ClientManager hands out.
 * Every method constructs a fresh object on each call and the factory keeps no state, so having
 * one instance per connection depends on ClientManager caching the result. ClientManager installs
 * this factory in init and again when initServiceFactory sees a second-version server.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol;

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
import com.evrebex.maxhub.mobile.protocol.newprotocol.command.NewCommandService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.control.NewMediaControlService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.NewMirrorService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.NewPhotoMonitorService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection.NewMirrorDataSender;
import com.evrebex.maxhub.mobile.protocol.newprotocol.photo.NewPhotoBrowseService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.RemoteControlService;
import com.evrebex.maxhub.mobile.protocol.newprotocol.sessionaudit.NewSessionAuditService;

public class NewServiceFactory implements ServiceFactory {
    @Override
    public Command.Service createCommandService() {
        return new NewCommandService();
    }

    /**
     * The menu monitor's constructor asks ClientManager for the command service, so calling this
     * also creates that service if it is not yet cached.
     */
    @Override
    public MenuMonitor.Service createConnetMonitorService() {
        return new NewMenuMonitorService();
    }

    @Override
    public MediaControl.Service createMediaControlService() {
        return new NewMediaControlService();
    }

    @Override
    public MirrorDataSender.Sender createMirrorDataSender() {
        return new NewMirrorDataSender();
    }

    @Override
    public Mirror.Service createMirrorService() {
        return new NewMirrorService();
    }

    @Override
    public PhotoBrowse.Service createPhotoBrowseService() {
        return new NewPhotoBrowseService();
    }

    @Override
    public PhotoMonitor.Service createPhotoMonitorService() {
        return new NewPhotoMonitorService();
    }

    @Override
    public RemoteControl.Service createRemoteTouchService() {
        return new RemoteControlService();
    }

    /**
     * Two calls return two distinct objects, so calling a create method directly, rather than
     * through a ClientManager getter, bypasses the cache.
     */
    @Override
    public SessionAudit.Service createSessionAuditService() {
        return new NewSessionAuditService();
    }
}
