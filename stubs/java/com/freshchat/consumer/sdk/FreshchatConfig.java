// Stand-in for Freshchat's support chat configuration.
package com.freshchat.consumer.sdk;

public class FreshchatConfig {

    private final String appId, appKey;
    private boolean cameraCaptureEnabled, gallerySelectionEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setCameraCaptureEnabled(boolean cameraCaptureEnabled) {
        this.cameraCaptureEnabled = cameraCaptureEnabled;
    }

    public void setGallerySelectionEnabled(boolean gallerySelectionEnabled) {
        this.gallerySelectionEnabled = gallerySelectionEnabled;
    }
}
