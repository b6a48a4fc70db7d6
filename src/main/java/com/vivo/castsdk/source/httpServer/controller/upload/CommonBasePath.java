/*
 * Returns the save path after FileUtils.makeSanitizedPath; subclasses override getUnSanitizedPath
 * to choose the raw target, which defaults to the original path.
 */
package com.vivo.castsdk.source.httpServer.controller.upload;

import com.vivo.castsdk.common.utils.FileUtils;

/*
 * 获取最终需要存储的文件路径
 * */
public class CommonBasePath extends BasePath {
    @Override
    public String getPath() {
        return FileUtils.makeSanitizedPath(getUnSanitizedPath());
    }

    public String getUnSanitizedPath() {
        return getOriginalPath();
    }
}
