/*
 * Callback with two notifications: a File being ready, then completion.
 */
package com.vivo.castmodule;

import java.io.File;

public interface FileCallback {

    void onFileReady(File file);

    void onComplete();
}
