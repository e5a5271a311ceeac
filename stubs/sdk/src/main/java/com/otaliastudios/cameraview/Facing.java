// Stand-in for otaliastudios CameraView 1.x Facing: which camera the stand-in CameraView pretends to use.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK,
    FRONT
}
