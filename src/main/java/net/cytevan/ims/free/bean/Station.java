package net.cytevan.ims.free.bean;

/**
 * Represents a station of a rail network, as read from the station database.
 */
public class Station
{
    /**
     * -1 until setId is called. Name and position stay null until set.
     */
    private int id = -1;
    private String name = null;
    private LatLong latLng = null;

    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public LatLong getLatLng()
    {
        return this.latLng;
    }

    public void setLatLng(LatLong latLng)
    {
        this.latLng = latLng;
    }
}
