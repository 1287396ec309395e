package net.cytevan.ims.free.bean;

/**
 * Represents location tracking statistics.
 * Used for updating the user interface.
 *
 */
public class LocationStatistics implements SerialisableToString
{
    /**
     * Written as the first field. deSerialiseToObject fills fields only when this exact number is
     * read back.
     */
    private static final int VERSION_ID = 1;
    
    /** Run state definition: stopped => no tracking. */
    public static final int RUN_STATE_STOPPED = 0x0000;
    /** Run state definition: running => tracking. */
    public static final int RUN_STATE_RUNNING = 0x0001;
    
    /** Not waiting for events. */
    public static final int NOT_WAITING = 0x0000;
    /** Waiting for timer events. */
    public static final int AWAITING_TIMER = 0x0001;
    /** Waiting for location update events. */
    public static final int AWAITING_LOCATION_UPDATE = 0x0002;
    
    /** No destination id defined. */
    public static final int NO_DESTINATION = -1;
    
    private int runState = RUN_STATE_STOPPED;
    private int waitingFor = NOT_WAITING;
    private String locationProvider = null;
    private long lastFixTime = 0;
    private int accuracyMetres = 0;
    private int approachDestination = NO_DESTINATION;
    private float distance = 0F;
    private float speed = 0F;
    private float travelBearing = 0F;
    private int timeToDestination = 0;
    
    /**
     * Constructor.
     */
    public LocationStatistics()
    {
    }
    
    /**
     * Gets the state of the tracking service.
     * Running status is the same as "has been started". Simply having the GPS off or on is not
     * sufficient to determine the state, as the service could easily use Cell / WiFi for location
     * updates.
     * 
     * @return State.
     */
    public int getRunState()
    {
        return this.runState;
    }
    
    /**
     * Sets the state of the tracking service.
     * Running status is the same as "has been started". Simply having the GPS off or on is not
     * sufficient to determine the state, as the service could easily use Cell / WiFi for location
     * updates.
     * @param runState State.
     */
    public void setRunState(int runState)
    {
        this.runState = runState;
    }
    
    /**
     * Gets the type of event we're waiting for.
     * @return Event awaited.
     */
    public int getWaitingFor()
    {
        return this.waitingFor;
    }
    
    /**
     * Sets the name of the location provider we're using.
     * @param provider Location provider.
     */
    public void setLocationProvider(String provider)
    {
        this.locationProvider = provider;
    }
    
    /**
     * Gets the name of the location provider we're using.
     * @return Location provider.
     */
    public String getLocationProvider()
    {
        return this.locationProvider;
    }
    
    /**
     * Sets the last GPS fix time.
     * @param time GPS fix time.
     */
    public void setLastFixTime(long time)
    {
        this.lastFixTime = time;
    }
    
    /**
     * Gets the last GPS fix time.
     * @return GPS fix time.
     */
    public long getLastFixTime()
    {
        return this.lastFixTime;
    }
    
    /**
     * Sets the accuracy of the location fix.
     * @param accuracy Metres.
     */
    public void setAccuracyMetres(int accuracy)
    {
        this.accuracyMetres = accuracy;
    }
    
    /**
     * Gets the accuracy of the location fix.
     * @return Metres.
     */
    public int getAccuracyMetres()
    {
        return this.accuracyMetres;
    }
    
    /**
     * Sets the destination id when we're approaching a destination.
     * @param destinationId Destination id.
     */
    public void setApproachDestination(int destinationId)
    {
        this.approachDestination = destinationId;
    }
    
    /**
     * Gets the destination id when we're approaching a destination.
     * @return Destination id.
     */
    public int getApproachDestination()
    {
        return this.approachDestination;
    }
    
    /**
     * Sets the distance, in metres, to a destination.
     * @param distance Distance, in metres.
     */
    public void setDistance(float distance)
    {
        this.distance = distance;
    }
    
    /**
     * Gets the distance, in metres, to a destination.
     * @return Distance, in metres.
     */
    public float getDistance()
    {
        return this.distance;
    }
    
    /**
     * Sets the speed we're traveling at, in metres per second.
     * @param speed Speed.
     */
    public void setSpeed(float speed)
    {
        this.speed = speed;
    }
    
    /**
     * Gets the speed we're traveling at, in metres per second.
     * @return Speed.
     */
    public float getSpeed()
    {
        return this.speed;
    }
    
    /**
     * Sets the bearing we're traveling in, in degrees counted clockwise from north.
     * @param bearing Travel bearing in degrees.
     */
    public void setTravelBearing(float bearing)
    {
        this.travelBearing = bearing;
    }
    
    /**
     * Gets the bearing heading we're traveling in, in degrees counted clockwise from north.
     * @return Travel bearing.
     */
    public float getTravelBearing()
    {
        return this.travelBearing;
    }
    
    /**
     * Sets the time in seconds it will take to reach the destination.
     * The value is based on the assumption that we'll continue going in the same direction.
     * @param timeToDestination Time in seconds.
     */
    public void setTimeToDestination(int timeToDestination)
    {
        this.timeToDestination = timeToDestination;
    }

    /**
     * Gets the time in seconds it will take to reach the destination.
     * The value is based on the assumption that we'll continue going in the same direction.
     * @return Time in seconds.
     */
    public int getTimeToDestination()
    {
        return this.timeToDestination;
    }
    
    /**
     * Sets the type of event we're waiting for.
     * @param waitingFor Event awaited.
     */
    public void setWaitingFor(int waitingFor)
    {
        this.waitingFor = waitingFor;
    }
    
    /* (non-Javadoc)
     * @see net.cytevan.ims.free.bean.SerialisableToString#serialiseToString()
     */
    public String serialiseToString()
    {
        // Field order is fixed and must match the indexes in deSerialiseToObject. A null provider
        // becomes the text "null", and floats are written in Float.toString form, such as "12.5".
        String ser = VERSION_ID + "~" + this.runState + "~" + 
                        this.waitingFor + "~" +
                        this.locationProvider + "~" +
                        this.approachDestination + "~" +
                        this.distance + "~" +
                        this.speed + "~" + 
                        this.travelBearing + "~" +
                        this.timeToDestination + "~" +
                        this.lastFixTime + "~" +
                        this.accuracyMetres;
        return ser;
    }
    
    /**
     * A leading version other than VERSION_ID still returns an object, but with every field at its
     * default. A non-numeric first part throws NumberFormatException.
     */
    public static LocationStatistics deSerialiseToObject(String ser)
    {
        LocationStatistics locStats;
        String[] valueList = ser.split("~");
        if (valueList == null || valueList.length == 0)
        {
            locStats = null;
        }
        else
        {
            locStats = new LocationStatistics();
            int serialisedVersionid = Integer.parseInt(valueList[0]);
            switch (serialisedVersionid)
            {
                case VERSION_ID:
                    // have latest version id...
                    locStats.runState = Integer.parseInt(valueList[1]);
                    locStats.waitingFor = Integer.parseInt(valueList[2]);
                    locStats.locationProvider = valueList[3];
                    // This undoes the "null" text that serialiseToString writes for a missing
                    // provider. A provider really named "null" would also become null.
                    if("null".equals(locStats.locationProvider))
                    {
                        locStats.locationProvider = null; 
                    }
                    locStats.approachDestination = Integer.parseInt(valueList[4]);
                    locStats.distance = Float.parseFloat(valueList[5]);
                    locStats.speed = Float.parseFloat(valueList[6]);
                    locStats.travelBearing = Float.parseFloat(valueList[7]);
                    locStats.timeToDestination = Integer.parseInt(valueList[8]);
                    locStats.lastFixTime = Long.parseLong(valueList[9]);
                    // All eleven parts must be present, otherwise ArrayIndexOutOfBoundsException
                    // is thrown.
                    locStats.accuracyMetres = Integer.parseInt(valueList[10]);
                    break;
                default:
                    break;
            }
        }
        return locStats;
    }
    
    /**
     * Clears all information relevant to a destination we're approaching.
     */
    public void clearApproachDestination()
    {
        this.approachDestination = NO_DESTINATION;
        this.distance = 0F;
        this.timeToDestination = 0;
    }
}
