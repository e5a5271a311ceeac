// Stand-in for otaliastudios CameraView 1.x CameraListener: the callbacks the stand-in CameraView makes.
package com.otaliastudios.cameraview;

/**
 * Receives camera events; override what is needed.
 */
public abstract class CameraListener {

    /**
     * A picture was taken.
     *
     * @param jpeg the picture as JPEG bytes
     */
    public void onPictureTaken(byte[] jpeg) {
    }
}
