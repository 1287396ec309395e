package net.cytevan.ims.free.bean;

/**
 * Represents a fix received from a GPS location provider.
 * 
 */
public class Position implements SerialisableToString
{
    /**
     * Written first. Version 2 added the temporary flag as a sixth field.
     */
    private static final int VERSION_ID = 2;
    
    private long createTime = 0;
    private long fixTime = 0;
    private double latitude = 0;
    private double longitude = 0;
    private boolean temporary = false;
    
	/**
	 * Constructor.
	 */
	public Position()
	{
	    // Stamps the record creation time. Deserialisation overwrites it with the stored value.
	    this.createTime = System.currentTimeMillis();
	}

    /**
     * Constructor.
     */
    public Position(long fixTime, double latitude, double longitude)
    {
        this();
        this.fixTime = fixTime;
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    /**
     * Gets the time when the record of this position was created.
     * The record creation time is the time when we saved this position fix, and not the time the
     * fix was received from the location provider.
     * 
     * @return Create time.
     */
    public long getCreateTime()
    {
        return this.createTime;
    }
    
    /**
     * Sets the time when the record of this position was created.
     * The record creation time is the time when we saved this position fix, and not the time the
     * fix was received from the location provider.
     * 
     * @param createTime Create time.
     */
    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }
    
    /**
     * Gets the time when the position was originally retrieved from the location provider.
     * 
     * @return Fix time.
     */
    public long getFixTime()
    {
        return this.fixTime;
    }
    
    /**
     * Sets the time when the position was originally retrieved from the location provider.
     * 
     * @param fixTime Fix time.
     */
    public void setFixTime(long fixTime)
    {
        this.fixTime = fixTime;
    }
    
    /**
     * Gets the latitude of the position.
     * 
     * @return Latitude.
     */
    public double getLatitude()
    {
        return this.latitude;
    }
    
    /**
     * Sets the latitude of the position.
     * 
     * @param latitude Latitude.
     */
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }
    
    /**
     * Gets the longitude of the position.
     * 
     * @return Longitude.
     */
    public double getLongitude()
    {
        return this.longitude;
    }
    
    /**
     * Sets the longitude of the position.
     * 
     * @param longitude Longitude.
     */
    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
    
    /**
     * Returns true if the position is considered a temporary one.
     * @return True if temporary.
     */
    public boolean isTemporary()
    {
        return this.temporary;
    }
    
    /**
     * Marks whether the position is a temporary one.
     * @param temporary True if temporary.
     */
    public void setTemporary(boolean temporary)
    {
        this.temporary = temporary;
    }

    /* (non-Javadoc)
	 * @see net.cytevan.ims.free.bean.SerialisableToString#serialiseToString()
	 */
	public String serialiseToString()
	{
	    String ser;
	    // The format is version~createTime~fixTime~latitude~longitude~temporary. For example,
	    // "2~1000~900~51.5~-0.1~0" is a position that is not temporary.
	    ser = new StringBuilder(String.valueOf(VERSION_ID)).append('~')
	            .append(String.valueOf(this.createTime)).append('~')
	            .append(String.valueOf(this.fixTime)).append('~')
	            .append(String.valueOf(this.latitude)).append('~')
	            .append(String.valueOf(this.longitude)).append('~')
	            .append(this.temporary ? "1" : "0").toString();
	    return ser;
	}
	
    public static Position deSerialiseToObject(String ser)
    {
        Position pos;
        String[] valueList = ser.split("~");
        if (valueList == null || valueList.length == 0)
        {
            pos = null;
        }
        else
        {
            pos = new Position();
            int serialisedVersionid = Integer.parseInt(valueList[0]);
            // Versions up to 2 share the first four value fields. A version above 2 leaves them at
            // their defaults.
            if(serialisedVersionid <= 2)
            {
                pos.createTime = Long.parseLong(valueList[1]);
                pos.fixTime = Long.parseLong(valueList[2]);
                pos.latitude = Double.parseDouble(valueList[3]);
                pos.longitude = Double.parseDouble(valueList[4]);
            }
            // Version 1 strings have no sixth field, so temporary stays false for them. The length
            // check also covers version-2 strings that are cut short.
            if(serialisedVersionid >= 2 && valueList.length >= 6)
            {
                // the flag is written as "1" / "0"
                pos.temporary = "1".equals(valueList[5]);
            }
        }
        return pos;
    }
}
