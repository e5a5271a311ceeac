// Stand-in for the IndoorAtlas SDK IAOrientationListener: receives headings from the stand-in IALocationManager.
package com.indooratlas.android.sdk;

public interface IAOrientationListener {

    /** Heading in degrees clockwise from north; timestamp in ms since the epoch. */
    void onHeadingChanged(long timestamp, double heading);

    /** Device orientation as a quaternion; the stand-in does not produce these. */
    void onOrientationChange(long timestamp, double[] orientation);
}
