// Stand-in for the Mapbox Maps SDK Property constants: the style-spec values the app uses.
package com.mapbox.mapboxsdk.style.layers;

public final class Property {

    public static final String VISIBLE = "visible";
    public static final String NONE = "none";

    public static final String TEXT_JUSTIFY_CENTER = "center";
    public static final String TEXT_ANCHOR_BOTTOM = "bottom";
    public static final String ICON_ROTATION_ALIGNMENT_MAP = "map";
    public static final String LINE_CAP_SQUARE = "square";
    public static final String LINE_JOIN_BEVEL = "bevel";

    private Property() {
    }
}
