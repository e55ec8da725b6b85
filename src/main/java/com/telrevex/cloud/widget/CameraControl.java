/*
 * Only declares methods: behaviour, threading and defaults belong to each implementing view.
 * Results come back through the nested listener interfaces rather than return values, except for
 * toggleFlash.
 */
package com.telrevex.cloud.widget;

/**
 * What a camera view offers its screen: capture, camera switch, flash, picture sizes, preview ratio and
 * screen lock, with the double-tap and picture callbacks.
 */
public interface CameraControl {

    /** A tap inside the focus ring that is still shown. */
    interface DoubleClickListener {
        void onDoubleClick();
    }

    /** A taken picture: its JPEG bytes and the rotation that makes it upright. */
    interface ImageListener {
        void onImage(byte[] jpeg, int rotationDegrees);
    }

    /**
     * The lock state is read here and changed only by toggling; there is no setter.
     */
    boolean isScreenLocked();

    void toggleScreenLock();

    void takePicture();

    void switchCamera();

    /** Answers whether the flash is now on. */
    boolean toggleFlash();

    String describePictureSizes(int... ratioCodes);

    int getNumberOfCameras();

    void setCameraRate(int ratioCode);

    void setDoubleClick(DoubleClickListener listener);

    void setImageListener(ImageListener listener);
}
