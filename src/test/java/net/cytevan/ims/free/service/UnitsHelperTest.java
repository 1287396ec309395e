/*
 * Checks UnitsHelper's text for distances, times and headings at the points where the unit or the
 * wording changes.
 */
package net.cytevan.ims.free.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitsHelperTest {

	@Test
	public void distancesSwitchToLargerUnitAtItsSize() {
		// 999.4 m rounds down to 999 m, and 1000 m switches to kilometres.
		assertEquals("999 m", UnitsHelper.formatDistance(999.4f, UnitsHelper.UNITS_METRIC));
		assertEquals("1.0 km", UnitsHelper.formatDistance(1000f, UnitsHelper.UNITS_METRIC));
		// 1608.5 m is 1759.1 yd, so it stays in yards, while 1609.4 m is just over a mile and
		// switches to miles.
		assertEquals("1759 yd", UnitsHelper.formatDistance(1608.5f, UnitsHelper.UNITS_IMPERIAL));
		assertEquals("1.0 miles", UnitsHelper.formatDistance(1609.4f, UnitsHelper.UNITS_IMPERIAL));
	}

	@Test
	public void timesUseSingularAndPluralHoursAndMinutes() {
		UnitsHelper helper = new UnitsHelper(Device.app());
		// Minutes are whole, so 59 s shows as 0 mins, and 60 s takes the singular.
		assertEquals("0 mins", helper.formatTime(59));
		assertEquals("1 min", helper.formatTime(60));
		assertEquals("1 hour", helper.formatTime(3600));
		assertEquals("2 hours 1 min", helper.formatTime(7260));
	}

	@Test
	public void headingsRoundToNearestPointAndWrapAtNorth() {
		UnitsHelper helper = new UnitsHelper(Device.app());
		// 350 rounds to N and 44 to NE, while -90 gives W, so negative bearings wrap round.
		assertEquals("N", helper.getHeadingAsText(350));
		assertEquals("NE", helper.getHeadingAsText(44));
		assertEquals("W", helper.getHeadingAsText(-90));
	}
}
