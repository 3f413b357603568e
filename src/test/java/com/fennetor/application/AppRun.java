package com.fennetor.application;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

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

	/** At the end of a test: lets the answers still on their way land in this test, not the next. */
	public static void drain(BackendServer server)
	{
		long end = System.currentTimeMillis() + 5000;
		do
		{
			settle(200);
		}
		while (server.getAnswering() > 0 && System.currentTimeMillis() < end);
	}

	/** What the finger's pull does at its end: the layout's refresh listener runs. */
	public static void pullToRefresh(SwipeRefreshLayout layout)
	{
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
		listener.onRefresh();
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

	/** The texts that row position of the list shows, bound by the list's own adapter. */
	@SuppressWarnings("unchecked")
	public static List<String> rowTexts(RecyclerView list, int position)
	{
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return texts(holder.itemView);
	}

	/** Scrolls the row into view and taps the view viewId inside it, as a finger would. */
	public static void tapRow(RecyclerView list, int position, int viewId)
	{
		list.scrollToPosition(position);
		settle(100);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		holder.itemView.findViewById(viewId).performClick();
	}

	/** A small PNG picture, one pixel in the colour, for the device's pictures folder. */
	public static byte[] png(java.awt.Color colour) throws java.io.IOException
	{
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, colour.getRGB());
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The requests the backend received since index from, decoded, that start with prefix. */
	public static List<String> requests(BackendServer server, int from, String prefix)
	{
		List<String> found = new ArrayList<>();
		List<String> all = server.getRequests();
		for (String request : all.subList(from, all.size()))
		{
			String decoded = java.net.URLDecoder.decode(request, java.nio.charset.StandardCharsets.UTF_8);
			if (decoded.startsWith(prefix))
			{
				found.add(decoded);
			}
		}
		return found;
	}
}
