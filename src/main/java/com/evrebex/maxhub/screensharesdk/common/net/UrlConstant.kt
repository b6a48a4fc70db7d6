/*
 * Holds the base address used when no other base URL is given.
 */
package com.evrebex.maxhub.screensharesdk.common.net

class UrlConstant {
    companion object {
        const val BASE_URL = "https:www.baidu.com/"
    }
}
