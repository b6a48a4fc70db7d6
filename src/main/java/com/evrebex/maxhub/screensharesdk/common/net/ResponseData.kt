/*
 * Generic reply wrapper holding a payload that may be null, a numeric code and a message.
 */
package com.evrebex.maxhub.screensharesdk.common.net

class ResponseData<T> {
    var data: T? = null
    var code = 0
    var message = ""
    override fun toString(): String {
        return "BaseResponse{" + "data=" + this.data + ", code=" + this.code + ", message='" + this.message + '\'' + '}'
    }
}
