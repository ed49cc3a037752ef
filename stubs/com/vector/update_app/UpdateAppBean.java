// Stand-in for the update library's update description: the APK's URL, the folder to download
// it into and the HttpManager to fetch it with.
package com.vector.update_app;

public class UpdateAppBean {
    private String apkFileUrl;
    private String targetPath;
    private HttpManager httpManager;

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    String getApkFileUrl() {
        return apkFileUrl;
    }

    String getTargetPath() {
        return targetPath;
    }

    HttpManager getHttpManager() {
        return httpManager;
    }
}
