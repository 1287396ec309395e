package net.cytevan.ims.free.bean;

/**
 * A position in degrees of latitude and longitude.
 */
public class LatLong
{
    /**
     * Both are 0 until the two-argument constructor sets them. No range is checked on either
     * value.
     */
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Constructor.
     */
    public LatLong()
    {
    }

    /**
     * Constructor.
     * @param latitude Latitude in degrees.
     * @param longitude Longitude in degrees.
     */
    public LatLong(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return this.latitude;
    }

    public double getLongitude()
    {
        return this.longitude;
    }

    /**
     * Same as getLatitude().
     */
    public double getLat()
    {
        return this.latitude;
    }

    /**
     * Same as getLongitude().
     */
    public double getLng()
    {
        return this.longitude;
    }
}
