package net.cytevan.ims.free.bean;

/**
 * Represents an alert raised when approaching a destination.
 * 
 */
public class Alert implements SerialisableToString
{
    /** Unknown alert type. */
    public static final int TYPE_UNKNOWN = 0x0000;
    
    /** Arriving at station notification alert type. */
    public static final int TYPE_ARRIVING = 0x0001;
    
    /** Advance warning notification alert type. */
    public static final int TYPE_ADVANCE_WARNING = 0x0002;
    
    private int destinationId = -1;
    private long alertTime = 0;
    private int alertType = TYPE_UNKNOWN;
    
    /**
     * Constructor.
     */
    public Alert()
    {
        // The creation time is the default alert time. Deserialisation overwrites it.
        this.alertTime = System.currentTimeMillis();
    }
    
    /**
     * Constructor.
     */
    public Alert(int destinationId, int type)
    {
        // Calling this() first stamps alertTime before the id and type are set.
        this();
        this.destinationId = destinationId;
        this.alertType = type;
    }
    
    /**
     * Gets destination id this alert is for.
     * @return destination id.
     */
    public int getDestinationId()
    {
        return this.destinationId;
    }
    
    /**
     * Sets destination id this alert is for.
     * @param destinationId destination id.
     */
    public void setDestinationId(int destinationId)
    {
        this.destinationId = destinationId;
    }
    
    /**
     * The time when the alert was raised.
     * @return time of alert raising.
     */
    public long getAlertTime()
    {
        return this.alertTime;
    }
    
    /**
     * Sets the time when the alert was raised.
     * @param time time of alert raising.
     */
    public void setAlertTime(long time)
    {
        this.alertTime = time;
    }
    
    /**
     * Gets the type of the alert.
     * @return alert type.
     */
    public int getAlertType()
    {
        return this.alertType;
    }
    
    /**
     * Sets the type of the alert.
     * @param alertType alert type.
     */
    public void setAlertType(int alertType)
    {
        this.alertType = alertType;
    }

    /* (non-Javadoc)
     * @see net.cytevan.ims.free.bean.SerialisableToString#serialiseToString()
     */
    public String serialiseToString()
    {
        String ser;
        // The format is destinationId~alertTime~alertType, with no version field. A destination
        // -1, time 1000 and type 1 give "-1~1000~1".
        ser = new StringBuilder(String.valueOf(this.destinationId)).append('~')
                .append(String.valueOf(this.alertTime)).append('~')
                .append(String.valueOf(this.alertType)).toString();
        return ser;
    }
    
    /**
     * This reverses serialiseToString. Fields are read by position, so input with fewer than three
     * '~'-separated parts throws ArrayIndexOutOfBoundsException. Non-numeric parts throw
     * NumberFormatException.
     */
    public static Alert deSerialiseToObject(String ser)
    {
        Alert alert;
        String[] valueList = ser.split("~");
        // String.split never returns null. It returns an empty array only when the input is made
        // up solely of separators, such as "~~".
        if (valueList == null || valueList.length == 0)
        {
            alert = null;
        }
        else
        {
            // The default constructor stamps the current time, which the parsed alertTime then
            // replaces.
            alert = new Alert();
            alert.destinationId = Integer.parseInt(valueList[0]);
            alert.alertTime = Long.parseLong(valueList[1]);
            alert.alertType = Integer.parseInt(valueList[2]);
        }
        return alert;
    }
}
