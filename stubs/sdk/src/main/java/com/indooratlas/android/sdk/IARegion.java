// Stand-in for the IndoorAtlas SDK IARegion: a venue or floor plan the stand-in IALocationManager reports entering and leaving.
package com.indooratlas.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class IARegion implements Parcelable {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_FLOOR_PLAN = 1;
    public static final int TYPE_VENUE = 2;

    private final String id;
    private final int type;

    /** Stand-in only: a region to pass to IALocationManager.setSimulatedRegion. */
    public IARegion(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IARegion && ((IARegion) o).type == type
                && (id == null ? ((IARegion) o).id == null : id.equals(((IARegion) o).id));
    }

    @Override
    public int hashCode() {
        return 31 * type + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        return "IARegion{id=" + id + ", type=" + type + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
    }

    public static final Creator<IARegion> CREATOR = new Creator<IARegion>() {
        @Override
        public IARegion createFromParcel(Parcel in) {
            return new IARegion(in.readString(), in.readInt());
        }

        @Override
        public IARegion[] newArray(int size) {
            return new IARegion[size];
        }
    };

    public interface Listener {
        void onEnterRegion(IARegion region);

        void onExitRegion(IARegion region);
    }
}
