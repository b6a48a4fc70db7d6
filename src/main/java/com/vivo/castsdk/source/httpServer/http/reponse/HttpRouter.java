/*
 * Describes one route as an HTTP method, a path and a handler class, and attachNettyRouter copies
 * it into a Netty router. All three fields are mutable, so a route can be built in parts through
 * the setters before it is attached.
 */
package com.vivo.castsdk.source.httpServer.http.reponse;

import io.netty.channel.ChannelInboundHandler;
import io.netty.handler.codec.http.router.Router;

public final class HttpRouter {

    private Method method;
    private String path;
    private Class<? extends ChannelInboundHandler> controller;

    public HttpRouter(Method method) {
        this(method, null, null);
    }

    public HttpRouter(Method method, String path, Class<? extends ChannelInboundHandler> controller) {
        this.method = method;
        this.path = path;
        this.controller = controller;
    }

    /**
     * Leaves method null, so setMethod must be called before attachNettyRouter, whose switch needs
     * a method.
     */
    public HttpRouter(String path, Class<? extends ChannelInboundHandler> controller) {
        this(null, path, controller);
    }


    /**
     * Only GET and POST routes are registered. Any other method, OPTIONS included, is skipped
     * without notice, so such a route never reaches the router.
     */
    public void attachNettyRouter(Router router) {
        switch (this.method) {
            case GET:
                router.GET(path, controller);
                break;
            case POST:
                router.POST(path, controller);
                break;
            default:
                break;
        }
    }

    public Class<?> getController() {
        return controller;
    }

    public Method getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public void setController(Class<? extends ChannelInboundHandler> controller) {
        this.controller = controller;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public enum Method {
        /**
         * OPTIONS method.
         */
        OPTIONS,
        /**
         * GET method.
         */
        GET,
        /**
         * HEAD method.
         */
        HEAD,
        /**
         * POST method.
         */
        POST,
        /**
         * PUT method.
         */
        PUT,
        /**
         * DELETE method.
         */
        DELETE,
        /**
         * TRACE method.
         */
        TRACE,
        /**
         * CONNECT method.
         */
        CONNECT
    }
}
