/*
 * Checks that a freshly built home screen shows the login form already filled for the trial user,
 * with both checkboxes ticked, the login button clickable and the register text wired to a click
 * listener.
 */
package test.mysqltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void firstRunShowsTheLoginFormFilledForTheTrialUser() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("trialuser", ((EditText) home.findViewById(R.id.editText1)).getText().toString());
		assertEquals("YOUR_PASSWORD", ((EditText) home.findViewById(R.id.editText2)).getText().toString());
		assertTrue(((CheckBox) home.findViewById(R.id.cb_mima)).isChecked());
		assertTrue(((CheckBox) home.findViewById(R.id.cb_auto)).isChecked());
		assertTrue(home.findViewById(R.id.button1).isClickable());
		assertTrue(home.findViewById(R.id.regTextView).hasOnClickListeners());
	}
}
