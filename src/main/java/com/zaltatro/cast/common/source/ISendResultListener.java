/*
 * Narrows the api send-result listener for this package: onSuccess stays required, onReceive
 * becomes an empty default, and a failure callback naming the target ServiceInfo is added. It also
 * holds error codes for customized DLNA service calls and BDLink HTTP requests.
 */
package com.zaltatro.cast.common.source;

public interface ISendResultListener extends com.zaltatro.cast.common.api.ISendResultListener {
    @Override
    void onSuccess();

    /**
     * The empty default lets implementers that only care about success or failure ignore returned
     * text.
     */
    @Override
    default void onReceive(String result) {}

    void onError(ServiceInfo service, int errorCode, String errorMsg);

    /**
     * DLNA customized-service codes run from 22568600 to 22568606, each paired with the ERROR_MSG_
     * string of the same suffix.
     */
    int ERROR_CODE_DLNA_CUSTOMIZED_SERVICE_NULL = 22568600;
    int ERROR_CODE_DLNA_CUSTOMIZED_SERVICE_DEVICE_NULL = 22568601;
    int ERROR_CODE_DLNA_CUSTOMIZED_SERVICE_NOT_SUPPORT_CUSTOMIZE = 22568602;
    int ERROR_CODE_DLNA_CUSTOMIZED_SERVICE_JSON_EXCEPTION = 22568603;
    int ERROR_CODE_DLNA_CUSTOMIZED_SERVICE_RESPONSE_IS_NULL = 22568604;
    int ERROR_CODE_DLNA_CUSTOMIZED_SERVICE_BODY_IS_NULL = 22568605;
    int ERROR_CODE_DLNA_CUSTOMIZED_SERVICE_SINK_ERROR = 22568606;
    String ERROR_MSG_DLNA_CUSTOMIZED_SERVICE_NULL = "customize service is null";
    String ERROR_MSG_DLNA_CUSTOMIZED_SERVICE_DEVICE_NULL = "device is null";
    String ERROR_MSG_DLNA_CUSTOMIZED_SERVICE_NOT_SUPPORT_CUSTOMIZE = "device is not support customized service";
    String ERROR_MSG_DLNA_CUSTOMIZED_SERVICE_JSON_EXCEPTION = "json exception";
    String ERROR_MSG_DLNA_CUSTOMIZED_SERVICE_RESPONSE_IS_NULL = "response is null";
    String ERROR_MSG_DLNA_CUSTOMIZED_SERVICE_BODY_IS_NULL = "body is null";
    String ERROR_MSG_DLNA_CUSTOMIZED_SERVICE_SINK_ERROR = "sink error";

    int ERROR_CODE_BDLINK_HTTP_ERROR = 23111002;
    int ERROR_CODE_BDLINK_NO_RESPONSE = 23111001;
    /**
     * Ends with a trailing space, so it reads as a prefix for the HTTP status code rather than a
     * full message.
     */
    String ERROR_MSG_BDLINK_HTTP_ERROR = "bdlink http error, status code is ";
    String ERROR_MSG_BDLINK_NO_RESPONSE = "bdlink no response";
}
