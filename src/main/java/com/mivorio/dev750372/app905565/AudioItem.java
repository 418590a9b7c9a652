/*
 * A Parcelable that carries no data: writeToParcel writes nothing and CREATOR returns a new empty
 * instance without reading the parcel.
 */
package com.mivorio.dev750372.app905565;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public final AudioItem createFromParcel(final Parcel in) {
            return new AudioItem();
        }

        @Override
        public final AudioItem[] newArray(final int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Private, so instances come only from CREATOR.
     */
    private AudioItem() {}

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching createFromParcel, which reads nothing.
     */
    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {

    }
}
