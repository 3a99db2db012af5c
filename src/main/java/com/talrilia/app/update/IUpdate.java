/*
 * Listener callbacks that Update invokes during its version check and update dialog.
 */
package com.talrilia.app.update;

public interface IUpdate {
    void onForceUpdate();
    void onFinish();
    void onNewest();
    void onFileExist(String path);
}
