package net.cytevan.ims.free.bean;

import java.util.Date;

/**
 * Represents a GPS location provider that is disabled. This is used to determine whether the
 * location provider should be tried again after some time.
 * 
 */
public class DisabledProvider implements SerialisableToString
{
    /** Default interval, in seconds * */
    public static final int DISABLE_INTERVAL = 15 * 60;

    private String provider = null;
    private int delayTime = 0;
    private long retryAfter = 0;

    /**
     * Constructor.
     */
    public DisabledProvider()
    {
    }

    /**
     * Constructor.
     */
    public DisabledProvider(String provider)
    {
        this();
        this.provider = provider;
    }

    /**
     * Gets name of the provider that has been disabled.
     * 
     * @return Provider name.
     */
    public String getProvider()
    {
        return this.provider;
    }

    /**
     * Sets name of the provider that has been disabled.
     * 
     * @param provider
     *            Provider name.
     */
    public void setProvider(String provider)
    {
        this.provider = provider;
    }

    /**
     * The delay to ignore the provider for.
     * 
     * @return Delay interval, in seconds.
     */
    public int getDelayTime()
    {
        return this.delayTime;
    }

    /**
     * Sets the delay to ignore the provider for.
     * @param delayTime Delay interval, in seconds.
     * 
     */
    public void setDelayTime(int delayTime)
    {
        this.delayTime = delayTime;
        // retryAfter is derived from the current wall-clock time each time the delay is set. A
        // delayTime of 900, the same as DISABLE_INTERVAL, gives now + 900000 ms. The long cast
        // keeps large delays from overflowing int.
        this.retryAfter = new Date().getTime() + ((long) delayTime) * 1000;
    }

    /**
     * Time after which the provider should be retried.
     * 
     * @return Time.
     */
    public long getRetryAfter()
    {
        return this.retryAfter;
    }

    /**
     * Sets the time after which the provider should be retried.
     * 
     * @param retryAfter
     *            Time.
     */
    public void setRetryAfter(long retryAfter)
    {
        this.retryAfter = retryAfter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.cytevan.ims.free.bean.SerialisableToString#serialiseToString()
     */
    public String serialiseToString()
    {
        // The format is provider~delayTime~retryAfter. A null provider is written as "null" and is
        // read back as the string "null", not as null.
        return new StringBuilder(String.valueOf(this.provider)).append("~").append(this.delayTime).append("~")
                .append(this.retryAfter).toString();
    }

    /**
     * Fields are read by position, so fewer than three parts throws
     * ArrayIndexOutOfBoundsException. The fields are set directly, which skips the retryAfter
     * recalculation in setDelayTime.
     */
    public static DisabledProvider deSerialiseToObject(String ser)
    {
        DisabledProvider disabledProv;
        String[] valueList = ser.split("~");
        if (valueList == null || valueList.length == 0)
        {
            disabledProv = null;
        }
        else
        {
            disabledProv = new DisabledProvider();
            disabledProv.provider = valueList[0];
            disabledProv.delayTime = Integer.parseInt(valueList[1]);
            disabledProv.retryAfter = Long.parseLong(valueList[2]);
        }
        return disabledProv;
    }
}
