package com.alnoza.uart.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for the class named AdvertData.
 */

final class AdvertDataCreator implements Parcelable.Creator {
    /**
     * Unmashall the specific type of input parcel into a certain object.
     * @param in parcel object.
     * @return Object.
     */
    public final Object createFromParcel(Parcel in) {
        /**
         * Construct an AdvertData object via the package private
         * constructor.
         */
        return new AdvertData(in);
    }

    /**
     * Build a array of specific type object.
     * @param size the length of Object.
     * @return Object array.
     */
    public final Object[] newArray(int size) {
        // Typed as AdvertData[] so arrays built from parcels can be cast to that type.
        return new AdvertData[size];
    }
}
