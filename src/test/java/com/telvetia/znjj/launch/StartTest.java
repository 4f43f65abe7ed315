/*
 * Checks that the manifest's launch intent points at LoginActivity, and that once that activity is
 * set up the views activity_login_et_telNum, activity_login_et_pw and activity_login_btn_login are
 * on screen.
 */
package com.telvetia.znjj.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherIntentOpensTheLoginForm() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume, and isShown needs that: it is
		// true only for a view attached to a window, with it and every ancestor visible.
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertTrue(login.findViewById(R.id.activity_login_et_telNum).isShown());
		assertTrue(login.findViewById(R.id.activity_login_et_pw).isShown());
		assertTrue(login.findViewById(R.id.activity_login_btn_login).isShown());
	}
}
