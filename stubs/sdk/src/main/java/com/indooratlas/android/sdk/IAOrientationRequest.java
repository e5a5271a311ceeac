// Stand-in for the IndoorAtlas SDK IAOrientationRequest: the heading change (degrees) needed before a listener hears of it again.
package com.indooratlas.android.sdk;

public class IAOrientationRequest {

    final double headingSensitivity;
    final double orientationSensitivity;

    public IAOrientationRequest(double headingSensitivity, double orientationSensitivity) {
        this.headingSensitivity = headingSensitivity;
        this.orientationSensitivity = orientationSensitivity;
    }
}
