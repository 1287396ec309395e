/*
 * Turns TourActivity's pages with the Next and Prev buttons and with horizontal swipes, checking
 * that the title flipper, text flipper and paging indicator stay in step. It then tries the last
 * page's share, feedback and rate actions, including the case where no market app can handle the
 * rate link.
 */
package net.cytevan.ims.free.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.widget.PagingIndicator;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

	/**
	 * Sends a DOWN and an UP event 100 ms apart at y = 200 straight to onTouchEvent. A
	 * right-to-left move (fromX > toX) turns forward and the reverse turns back, as the assertions
	 * show.
	 */
	private static void swipe(TourActivity tour, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		tour.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		tour.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void pagesTurnByButtonsAndSwipesAndLastPageActionsStart() {
		TourActivity tour = Robolectric.setupActivity(TourActivity.class);
		ViewFlipper titles = (ViewFlipper) tour.findViewById(R.id.title_flipper);
		ViewFlipper texts = (ViewFlipper) tour.findViewById(R.id.text_flipper);
		PagingIndicator dots = (PagingIndicator) tour.findViewById(R.id.paging_indicator);
		assertEquals(titles.getChildCount(), dots.getMaxPages());

		// Next, then a forward swipe, brings both flippers to child 2, and the indicator, which
		// counts from 1, shows page 3.
		tour.findViewById(R.id.but_next).performClick();
		swipe(tour, 300, 50);
		assertEquals(2, texts.getDisplayedChild());
		assertEquals(2, titles.getDisplayedChild());
		assertEquals(3, dots.getCurrentPage());
		// A back swipe goes to child 1, one Prev goes to child 0, and the second Prev wraps round
		// to the last page.
		swipe(tour, 50, 300);
		tour.findViewById(R.id.but_prev).performClick();
		tour.findViewById(R.id.but_prev).performClick();
		assertEquals(titles.getChildCount() - 1, texts.getDisplayedChild());
		assertEquals(dots.getMaxPages(), dots.getCurrentPage());

		// Sharing starts a chooser that wraps an email intent carrying the share subject.
		tour.findViewById(R.id.but_share_love).performClick();
		Intent share = shadowOf(tour).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent email = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(tour.getString(R.string.share_love_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

		tour.findViewById(R.id.but_send_feedback).performClick();
		email = shadowOf(tour).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("IMS 1.0 feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

		tour.findViewById(R.id.but_rate_app).performClick();
		assertEquals("market://details?id=net.cytevan.ims.free",
				shadowOf(tour).getNextStartedActivity().getDataString());
		// With activity checking on, starting an intent that nothing resolves fails, so the second
		// rate click takes the path that shows the market-not-installed toast.
		shadowOf(tour.getApplication()).checkActivities(true);
		tour.findViewById(R.id.but_rate_app).performClick();
		assertEquals(tour.getString(R.string.market_not_installed), ShadowToast.getTextOfLatestToast());
	}
}
