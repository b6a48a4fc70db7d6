package com.vivo.castsdk.sdk.common.eventbus;

/**
 * 用于确保NettyService就绪后再进行操作
 */
public class NettyServiceReadyEvent {
}
