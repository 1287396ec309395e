package net.cytevan.ims.free.bean;

import java.util.Date;

/**
 * Represents an application event, that can raise something for a processor to do.
 * 
 */
public class Event implements SerialisableToString
{
    /** No event defined. */
    public static final int EVENT_NONE = 0;
    /** Timer event definition. */
    public static final int EVENT_TIMER = 1;
    /** Location update definition. */
    public static final int EVENT_LOCATION_UPDATE = 2;

    private int eventType = EVENT_NONE;
    private long eventTime = 0;

    /**
     * The creation time is the default event time, and the type starts as EVENT_NONE.
     */
    public Event()
    {
        this.eventTime = new Date().getTime();
    }

    /**
     * Gets the type of event defined here.
     * 
     * @return Type of event.
     */
    public int getEventType()
    {
        return this.eventType;
    }

    /**
     * Sets the type of event defined here.
     * 
     * @param eventType Type of event.
     */
    public void setEventType(int eventType)
    {
        this.eventType = eventType;
    }

    /**
     * Gets the time that the event occurred.
     * 
     * @return Event time.
     */
    public long getEventTime()
    {
        return this.eventTime;
    }

    /**
     * Sets the time that the event occurred.
     * 
     * @param eventTime Event time.
     */
    public void setEventTime(long eventTime)
    {
        this.eventTime = eventTime;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.cytevan.ims.free.bean.SerialisableToString#serialiseToString()
     */
    public String serialiseToString()
    {
        // The format is eventType~eventTime, with no version field. For example, "1~1000" is a
        // timer event.
        return new StringBuilder(String.valueOf(this.eventType)).append("~")
                .append(this.eventTime).toString();
    }

    /**
     * Sets event type to be none.
     * 
     * @return The event.
     */
    public Event setEventTypeNone()
    {
        this.setEventType(EVENT_NONE);
        return this;
    }

    /**
     * Sets event type to be timer.
     * 
     * @return The event.
     */
    public Event setEventTypeTimer()
    {
        this.setEventType(EVENT_TIMER);
        return this;
    }

    /**
     * Sets event type to be location update.
     * 
     * @return The event.
     */
    public Event setEventTypeLocationUpdate()
    {
        this.setEventType(EVENT_LOCATION_UPDATE);
        return this;
    }

    /**
     * Input without a second '~' part throws ArrayIndexOutOfBoundsException. A non-numeric type or
     * time throws NumberFormatException.
     */
    public static Event deSerialiseToObject(String ser)
    {
        Event event;
        String[] valueList = ser.split("~");
        if (valueList == null || valueList.length == 0)
        {
            event = null;
        }
        else
        {
            event = new Event();
            event.eventType = Integer.parseInt(valueList[0]);
            event.eventTime = Long.parseLong(valueList[1]);
        }
        return event;
    }

}
