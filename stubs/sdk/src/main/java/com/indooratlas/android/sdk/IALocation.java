// Stand-in for the IndoorAtlas SDK IALocation: a Parcelable fix that rides in the PendingIntent's Intent (read back with from(Intent)).
package com.indooratlas.android.sdk;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class IALocation implements Parcelable {

    /** Extra under which the stand-in IALocationManager puts the fix into the delivered Intent. */
    static final String EXTRA_LOCATION = "com.indooratlas.android.sdk.stand_in.LOCATION";

    private final double latitude;
    private final double longitude;
    private final boolean hasCoordinates;
    private final int floorLevel;
    private final float accuracy;
    /**
     * The region is kept and parcelled but, unlike the SDK's IALocation, which returns it from
     * getRegion, this stub shows it only through toString.
     */
    private final IARegion region;

    private IALocation(Builder builder) {
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.hasCoordinates = builder.hasCoordinates;
        this.floorLevel = builder.floorLevel;
        this.accuracy = builder.accuracy;
        this.region = builder.region;
    }

    /** The fix carried by an Intent the location manager delivered, or null. */
    public static IALocation from(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LOCATION)) {
            return null;
        }
        intent.setExtrasClassLoader(IALocation.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_LOCATION);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getFloorLevel() {
        return floorLevel;
    }

    /** Horizontal accuracy radius in metres. */
    public float getAccuracy() {
        return accuracy;
    }

    boolean hasCoordinates() {
        return hasCoordinates;
    }

    @Override
    public String toString() {
        return "IALocation{" + latitude + "," + longitude + ", floor=" + floorLevel
                + ", accuracy=" + accuracy + ", region=" + region + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(hasCoordinates ? 1 : 0);
        dest.writeInt(floorLevel);
        dest.writeFloat(accuracy);
        dest.writeParcelable(region, flags);
    }

    public static final Creator<IALocation> CREATOR = new Creator<IALocation>() {
        @Override
        public IALocation createFromParcel(Parcel in) {
            Builder builder = new Builder();
            builder.latitude = in.readDouble();
            builder.longitude = in.readDouble();
            builder.hasCoordinates = in.readInt() == 1;
            builder.floorLevel = in.readInt();
            builder.accuracy = in.readFloat();
            builder.region = in.readParcelable(IARegion.class.getClassLoader());
            return builder.build();
        }

        @Override
        public IALocation[] newArray(int size) {
            return new IALocation[size];
        }
    };

    /** withRegion is what the app uses; withLatitude/withLongitude/withFloorLevel/withAccuracy build simulated fixes. */
    public static class Builder {
        private double latitude;
        private double longitude;
        private boolean hasCoordinates;
        private int floorLevel;
        private float accuracy;
        private IARegion region;

        public Builder() {
        }

        public Builder withRegion(IARegion region) {
            this.region = region;
            return this;
        }

        public Builder withLatitude(double latitude) {
            this.latitude = latitude;
            this.hasCoordinates = true;
            return this;
        }

        public Builder withLongitude(double longitude) {
            this.longitude = longitude;
            this.hasCoordinates = true;
            return this;
        }

        public Builder withFloorLevel(int floorLevel) {
            this.floorLevel = floorLevel;
            return this;
        }

        public Builder withAccuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public IALocation build() {
            return new IALocation(this);
        }
    }
}
