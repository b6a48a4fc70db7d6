/*
 * One implementation per protocol version builds every service a share session uses, each from its
 * own method.
 */
package com.evrebex.maxhub.mobile.protocol.base;

/**
 * Makes the services of one protocol version.
 */
public interface ServiceFactory {
    Command.Service createCommandService();

    /**
     * It returns the MenuMonitor service, which reports what the board supports.
     */
    MenuMonitor.Service createConnetMonitorService();

    MediaControl.Service createMediaControlService();

    MirrorDataSender.Sender createMirrorDataSender();

    Mirror.Service createMirrorService();

    PhotoBrowse.Service createPhotoBrowseService();

    PhotoMonitor.Service createPhotoMonitorService();

    RemoteControl.Service createRemoteTouchService();

    SessionAudit.Service createSessionAuditService();
}
