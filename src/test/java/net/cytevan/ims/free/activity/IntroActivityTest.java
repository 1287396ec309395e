package net.cytevan.ims.free.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.cytevan.ims.free.R;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void startShowsEmptyListMessage() {
		IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylist).getVisibility());
	}
}
