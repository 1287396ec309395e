/*
 * Holds one place found by a geocoding lookup, with its name, address and position, and lets
 * Android carry it between screens as a Parcelable. writeToParcel stores the two strings and then
 * latitude and longitude, and CREATOR reads them back in the same order into a new Place.
 */
package net.cytevan.ims.free.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a place found by a geocoding lookup: its address and position, and the name the user
 * gives it.
 */
public class Place implements Parcelable
{
    private String name = null;
    private String address = null;
    private LatLong latLng = null;

    /**
     * Android calls this to rebuild Places from a parcel; it must read fields in exactly the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>()
    {
        public Place createFromParcel(Parcel in)
        {
            Place place = new Place();
            place.name = in.readString();
            place.address = in.readString();
            // A Place sent without a position comes back with LatLong(0, 0), not null, because
            // writeToParcel writes zeros in that case.
            place.latLng = new LatLong(in.readDouble(), in.readDouble());
            return place;
        }

        public Place[] newArray(int size)
        {
            return new Place[size];
        }
    };

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAddress()
    {
        return this.address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public LatLong getLatLng()
    {
        return this.latLng;
    }

    public void setLatLng(LatLong latLng)
    {
        this.latLng = latLng;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(this.name);
        out.writeString(this.address);
        // Zeros are written for a missing position so the reader always finds two doubles to read.
        out.writeDouble(this.latLng == null ? 0 : this.latLng.getLatitude());
        out.writeDouble(this.latLng == null ? 0 : this.latLng.getLongitude());
    }
}
