package com.vivo.castsdk.source.httpServer.controller.upload;

/**
 * Where an uploaded file is stored: the handler sets the path the peer sent and reads back the
 * final storage path.
 */
public interface AbsPath {
    void setPath(String path);

    String getPath();
}
