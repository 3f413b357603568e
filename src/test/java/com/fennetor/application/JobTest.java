package com.fennetor.application;

import android.widget.EditText;

import backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What every job test shares: the backend replacement on the configured address, nobody logged in at the start, logging in as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest
{
	protected static BackendServer server;

	@BeforeClass
	public static void startBackend()
	{
		server = AppRun.startBackend();
	}

	@After
	public void letAnswersLand()
	{
		AppRun.drain(server);
	}

	@AfterClass
	public static void stopBackend()
	{
		server.stop();
	}

	@Before
	public void nobodyLoggedIn()
	{
		LJApp.currentUser = null;
		LJApp.veKey = null;
		LJApp.keywords = null;
	}

	/** Logs in through LoginActivity as a user does; returns the screen. */
	protected static LoginActivity logIn(String phone, String password)
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.mPhoneEt)).setText(phone);
		((EditText) login.findViewById(R.id.mPasswordEt)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}
}
