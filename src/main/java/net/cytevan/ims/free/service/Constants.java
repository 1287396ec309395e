package net.cytevan.ims.free.service;

/**
 * Names shared by the services, their receivers and the screens.
 */
public class Constants {
	/** Intent extra carrying the command for a service, such as "LOCATIONSERVICE.checkdestinations". */
	public static final String ACTION = "net.cytevan.ims.free.ACTION";
	/**
	 * Extra names prefixed with the package name, like the other names here, so they cannot clash
	 * with another app's extras or actions.
	 */
	public static final String NOTIFICATION_MESSAGE = "net.cytevan.ims.free.NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_ALERT_TYPE = "net.cytevan.ims.free.NOTIFICATION_ALERT_TYPE";

	/** Broadcast after the location statistics are saved. */
	public static final String BROADCAST_STATISTICS_UPDATE = "net.cytevan.ims.free.STATISTICS_UPDATE";
	/** Broadcast after a new position has been processed. */
	public static final String BROADCAST_MOVEMENT = "net.cytevan.ims.free.MOVEMENT";
}
