// Stand-in for the QuickBlox chat SDK (not served): transfer progress callback.
package com.quickblox.core;

public interface QBProgressCallback {
    void onProgress(int progress);
}
