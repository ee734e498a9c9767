/*
 * Checks that the sign-in button opens a fresh login screen and closes itself.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestBase {

	@Test
	public void signInButtonOpensLogin() {
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		screen.findViewById(R.id.signin).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The isNew extra marks a first-time login for LoginActivity.
		assertTrue(next.getBooleanExtra("isNew", false));
		assertTrue(screen.isFinishing());
	}
}
