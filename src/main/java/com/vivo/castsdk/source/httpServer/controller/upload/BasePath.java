package com.vivo.castsdk.source.httpServer.controller.upload;

/**
 * Keeps the path the peer sent; subclasses turn it into the final storage path.
 */
public abstract class BasePath implements AbsPath {
    private String originalPath;

    @Override
    public void setPath(String path) {
        originalPath = path;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
