package com.galsavia.betbuser.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsavia.betbuser.AppTestCase;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.util.ConfigPreferences;
import com.galsavia.betbuser.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends AppTestCase {

	private static ConfigPreferences prefs() {
		return ConfigPreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	/** J01: log in with phone and password. */
	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.accountLoginTv);
		type(login, R.id.phoneEdit, "13800000001");
		type(login, R.id.verycodeEdit, "abc123");
		click(login, R.id.loginBtn);
		until("login reply", login::isFinishing);
		assertEquals("13800000001", prefs().getMobile());
		assertTrue(prefs().getToken().length() > 0);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.accountLoginTv);
		type(login, R.id.phoneEdit, "13800000001");
		type(login, R.id.verycodeEdit, "wrong99");
		click(login, R.id.loginBtn);
		until("refusal toast", () -> toast() != null);
		assertTrue(!login.isFinishing() && prefs().getToken().isEmpty());
	}
}
