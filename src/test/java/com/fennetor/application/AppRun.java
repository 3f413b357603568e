package com.fennetor.application;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the app as its users do: the backend replacement on the configured address, the phone's main loop, the screen's texts. */
public final class AppRun
{
	private AppRun()
	{
	}

	/** The backend replacement on the address that R.string.backend_url names. */
	public static BackendServer startBackend()
	{
		try
		{
			BackendServer server = new BackendServer(8080);
			server.start();
			return server;
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Lets the screen load for a while. */
	public static void settle(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
	}

	/** The texts that the views below root show, in order. */
	public static List<String> texts(View root)
	{
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Lays out a RecyclerView so that its rows exist, as a phone screen would. */
	public static void layOut(RecyclerView list)
	{
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
	}
}
