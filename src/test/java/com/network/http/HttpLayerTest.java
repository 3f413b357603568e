/*
 * Tests OkHttpActivity and OkHttpFragment subclasses against a local HttpServer. The server
 * records each request as method, URI and body in seen, and answers {"status":1}. On /slow it
 * first blocks until the answered latch opens. Answers are read off the main thread and delivered
 * through the main looper, so waitFor idles Robolectric's main looper until enough events are
 * recorded or five seconds pass. Screen and Part log each callback as a string in events, which
 * the tests compare.
 */
package com.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The request layer every screen rests on, against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest
{
	private HttpServer server;
	private final List<String> seen = new ArrayList<>();
	private CountDownLatch answered;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system choose a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The handler runs on the server's threads while the tests read seen, hence the lock.
			synchronized (seen)
			{
				seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			}
			byte[] answer = exchange.getRequestURI().getPath().equals("/slow") ? waitAndAnswer() : "{\"status\":1}".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	private byte[] waitAndAnswer()
	{
		try
		{
			// The wait is capped at five seconds so the server thread cannot hang; answered is
			// created only in the test that requests /slow.
			answered.await(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
		return "late".getBytes();
	}

	@After
	public void stopServer()
	{
		// A delay of 0 stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public static class Screen extends OkHttpActivity
	{
		final List<String> events = new ArrayList<>();
		boolean throwInParse;

		@Override
		public void onResponseParsed(Call call, String response)
		{
			// Fails the test unless the answer is delivered on the main thread.
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			if (throwInParse)
			{
				// Lets a test check that an exception thrown from this callback becomes
				// onRequestFailed.
				throw new IllegalStateException("bad json");
			}
			events.add("parsed " + response);
		}

		@Override
		public void onRequestFailed(Call call)
		{
			events.add("failed");
		}
	}

	public static class Part extends OkHttpFragment
	{
		final List<String> events = new ArrayList<>();

		@Override
		public void onResponseParsed(Call call, String response)
		{
			events.add("parsed " + response);
		}
	}

	private static void waitFor(List<String> events, int count)
	{
		long end = System.currentTimeMillis() + 5000;
		// The answer comes over a real socket, so this polls against the wall clock, and each
		// idleFor runs the callbacks posted so far.
		while (events.size() < count && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void buildsUrlInOrderWithoutEncodingAndMultipartBody() throws Exception
	{
		HttpParams params = new HttpParams("http://h/list");
		params.addQuery("page", 2);
		params.addQuery("q", "a b");
		// Query pairs keep their insertion order, and values are not encoded: the space in "a b"
		// stays as it is.
		assertEquals("http://h/list?page=2&q=a b", params.buildUrl());
		// With no form fields there is no body.
		assertNull(params.buildBody());

		params.addForm("name", "x");
		params.addForm("money", 1.5);
		Buffer buffer = new Buffer();
		params.buildBody().writeTo(buffer);
		String body = buffer.readUtf8();
		assertTrue(params.buildBody().contentType().toString().startsWith("multipart/form-data"));
		assertTrue(body.indexOf("name=\"name\"") < body.indexOf("name=\"money\""));
		// Parts keep insertion order, and 1.5 is written as the text 1.5 between the part headers
		// and the closing CRLF.
		assertTrue(body.contains("\r\n\r\n1.5\r\n"));
	}

	@Test
	public void activityDeliversAnswerOnUiThreadAndPostsForm()
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		HttpParams params = new HttpParams(url("/a"));
		params.addQuery("k", "v");
		params.addForm("f", 3);
		screen.post(params);
		waitFor(screen.events, 1);
		assertEquals("parsed {\"status\":1}", screen.events.get(0));
		// Query parameters stay on the URL of a POST, while the form goes in a multipart body.
		assertTrue(seen.get(0).startsWith("POST /a?k=v "));
		assertTrue(seen.get(0).contains("name=\"f\""));

		// a POST with nothing in its body is still sent
		screen.post(new HttpParams(url("/e")));
		waitFor(screen.events, 2);
		assertEquals("parsed {\"status\":1}", screen.events.get(1));
		assertTrue(seen.get(1).startsWith("POST /e "));
	}

	@Test
	public void failureAndParseExceptionBecomeRequestFailed()
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// Nothing listens on port 1 here, so the call fails before any answer.
		screen.get("http://127.0.0.1:1/closed");
		waitFor(screen.events, 1);
		assertEquals("failed", screen.events.get(0));

		screen.throwInParse = true;
		screen.get(new HttpParams(url("/b")));
		waitFor(screen.events, 2);
		assertEquals("failed", screen.events.get(1));
	}

	@Test
	public void callbacksAfterDestroyAreDropped() throws Exception
	{
		answered = new CountDownLatch(1);
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		screen.get(url("/slow"));
		// The activity is destroyed while /slow still blocks; the answer is released only
		// afterwards, and half a second of idling shows that nothing is delivered.
		controller.pause().stop().destroy();
		answered.countDown();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertTrue(screen.events.isEmpty());
	}

	@Test
	public void fragmentDeliversAnswer()
	{
		Screen host = Robolectric.buildActivity(Screen.class).setup().get();
		Part part = new Part();
		// commitNow attaches the fragment at once, so it can send its request straight away.
		host.getSupportFragmentManager().beginTransaction().add(part, "part").commitNow();
		part.get(new HttpParams(url("/c")));
		waitFor(part.events, 1);
		assertEquals("parsed {\"status\":1}", part.events.get(0));
		assertTrue(seen.get(0).startsWith("GET /c "));
	}
}
