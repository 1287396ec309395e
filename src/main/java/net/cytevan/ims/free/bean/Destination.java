package net.cytevan.ims.free.bean;

/**
 * Represents a destination.
 * 
 */
public class Destination
{
    /** Unspecified destination type. */
    public static final int TYPE_UNKNOWN = 0x0000;
    
    /** Destination type is a station. */
    public static final int TYPE_STATION = 0x0001;
    
    /** Destination type is a place. */
    public static final int TYPE_PLACE = 0x0002;
    
    /** Destination is switched off. */
    public static final int STATE_OFF = 0x0000;
    /** Destination is switched on. */
    public static final int STATE_ON = 0x0001;
    
    /**
     * -1 marks a destination that has not yet been given an id.
     */
    private int id = -1;
    private int type = TYPE_UNKNOWN;
    private String name = null;
    private int state = STATE_OFF;
    private LatLong latLng = null;
    /**
     * -1 means the destination does not come from a rail network station.
     */
    private int stationId = -1;
    /**
     * The alert threshold defaults to 5 minutes.
     */
    private int alertMinutes = 5;
    /**
     * notifyOnArrival uses the STATE_ON and STATE_OFF values, not a boolean.
     */
    private int notifyOnArrival = STATE_ON;
    private String address = null;
    
    /**
     * Constructor. 
     */
    public Destination()
    {
        // The default constructor always sets a non-null LatLong. The other constructor stores
        // whatever it is given, which may be null.
        this.latLng = new LatLong();
    }
    
    /**
     * Constructor. 
     * @param type type of destination.
     * @param name name of destination.
     * @param state state of destination.
     * @param latLng latitude and longitude of destination, specified as microdegrees.
     */
    public Destination(int type, String name, int state, LatLong latLng)
    {
        this.type = type;
        this.name = name;
        this.state = state;
        this.latLng = latLng;
    }

    /**
     * Gets the id of this destination.
     * 
     * @return Id.
     */
    public int getId()
    {
        return this.id;
    }

    /**
     * Sets the id of this destination.
     * 
     * @param id Id.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Gets the type of destination.
     * 
     * @return Type.
     */
    public int getType()
    {
        return this.type;
    }

    /**
     * Sets the type of destination.
     * 
     * @param type Type.
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Gets the name of the destination.
     * 
     * @return Name.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Sets the name of the destination.
     * 
     * @param name Name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the current state of the destination.
     * Destinations switched off are not shown on the map.
     * 
     * @return State.
     */
    public int getState()
    {
        return this.state;
    }

    /**
     * Sets the current state of the destination.
     * Destinations switched off are not shown on the map.
     * 
     * @param state State.
     */
    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * Gets the latitude and longitude of the destination, in microdegrees.
     * 
     * @return Latitude and longitude.
     */
    public LatLong getLatLng()
    {
        return this.latLng;
    }

    /**
     * Sets the latitude and longitude of the destination, in microdegrees.
     * 
     * @param latLng Latitude and longitude.
     */
    public void setLatLng(LatLong latLng)
    {
        this.latLng = latLng;
    }

    /**
     * Gets the original station id, if the present destination was on a rail network.
     * 
     * @return Station id.
     */
    public int getStationId()
    {
        return this.stationId;
    }

    /**
     * Sets the original station id, if the present destination was on a rail network.
     * 
     * @param stationId
     *            Station id.
     */
    public void setStationId(int stationId)
    {
        this.stationId = stationId;
    }

    /**
     * The amount of minutes before we start alerting the user to an approaching destination,
     * based on distance measurements that take travel times into account.
     * 
     * @return Alert threahold in minutes.
     */
    public int getAlertMinutes()
    {
        return this.alertMinutes;
    }

    /**
     * The amount of minutes before we start alerting the user to an approaching destination,
     * based on distance measurements that take travel times into account.
     * 
     * @param alertMinutes
     *            Alert threahold in minutes.
     */
    public void setAlertMinutes(int alertMinutes)
    {
        this.alertMinutes = alertMinutes;
    }

    /**
     * Whether an alert is raised when we've arrived at the destination, or are within detection
     * radius.
     * 
     * @return State.
     */
    public int getNotifyOnArrival()
    {
        return notifyOnArrival;
    }

    /**
     * Whether an alert is raised when we've arrived at the destination, or are within detection
     * radius.
     * 
     * @param notifyOnArrival
     *            State.
     */
    public void setNotifyOnArrival(int notifyOnArrival)
    {
        this.notifyOnArrival = notifyOnArrival;
    }

    /**
     * Gets the street address of the destination, if specified.
     * 
     * @return Address.
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * Sets the street address of the destination, if specified
     * 
     * @param address
     *            Address.
     */
    public void setAddress(String address)
    {
        this.address = address;
    }
}
