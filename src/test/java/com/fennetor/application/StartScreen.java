package com.fennetor.application;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the backend replacement on the configured address, then the manifest's
 * launcher activity under Robolectric as the phone; prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen
{
	public static void main(String[] args)
	{
		System.exit(JUnitCore.runClasses(StartScreen.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start()
	{
		BackendServer server = AppRun.startBackend();
		try
		{
			HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
			AppRun.settle(3000);
			for (String text : AppRun.texts(home.getWindow().getDecorView()))
			{
				System.out.println(text);
			}
		}
		finally
		{
			server.stop();
		}
	}
}
