package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldero.cl.engine.io.AsyncHttpClient;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.IOThread;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.image.SmartImageView;
import com.raldero.cl.entry.MainPage;
import com.raldero.cl.entry.OOBE;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: DataServer on src/test/resources/data as the app's proxy, fresh managers per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		// the start command brings its own DataServer
		if (System.getProperty("http.proxyHost") == null) try {
			// Looked up by name because DataServer sits in the default package, which a named
			// package cannot import. Port 0 asks for any free port; the one in use is read back
			// below.
			Object server = Class.forName("DataServer").getConstructor(File.class, int.class)
					.newInstance(new File("src/test/resources/data"), 0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getClass().getMethod("getPort").invoke(server)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The managers are singletons that live as long as the process; a test is a new process. */
	@After
	public void resetSingletons() throws Exception {
		// Waits first, so a late answer from this test can't reach the next one through fresh
		// singletons.
		waitFor(AppTest::backgroundWorkDone);
		for (String name : new String[] { "PluginManager", "OilManager", "HistoryManager", "ContrastManager",
				"LocationManager", "MaintenanceManager" }) {
			Field f = Class.forName("com.raldero.cl.application.manager." + name)
					.getDeclaredField("mSingleton");
			f.setAccessible(true);
			// Each listed manager must keep a static field named mSingleton, or this lookup
			// throws.
			f.set(null, null);
		}
		MToastDialog.hideSameToast();
		// Drops this test's controllers so back() never finds an activity of an earlier test.
		controllers.clear();
	}

	/**
	 * No request or image load of this test is queued, being sent or running, so none answers in the next test's
	 * set-up (waitFor runs the main looper, where their answers arrive).
	 */
	private static boolean backgroundWorkDone() {
		try {
			Field threads = IOManager.class.getDeclaredField("mThreadList"), client = IOThread.class.getDeclaredField("client"),
					images = SmartImageView.class.getDeclaredField("threadPool");
			threads.setAccessible(true);
			client.setAccessible(true);
			images.setAccessible(true);
			IOThread[] list = (IOThread[]) threads.get(null);
			// Done means nothing is in flight anywhere: not in the image loader's pool, not in any
			// IO thread's queue or current task, and not in any thread's HTTP client pool.
			boolean done = done(images.get(null));
			for (int i = 0; list != null && i < list.length; i++) {
				done &= list[i].numOfTasks() == 0 && list[i].getCurTask() == null
						&& done(((AsyncHttpClient) client.get(list[i])).getThreadPool());
			}
			return done;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean done(Object pool) {
		// Every task ever submitted has completed, so nothing is queued or running.
		return ((ThreadPoolExecutor) pool).getTaskCount() == ((ThreadPoolExecutor) pool).getCompletedTaskCount();
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	protected static <T extends Activity> T start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The launcher page, and after its splash the home screen. */
	protected static MainPage home() {
		Activity oobe = Robolectric.buildActivity(OOBE.class).setup().get();
		// Waits until the splash has started its next page.
		waitFor(() -> shadowOf(oobe).peekNextStartedActivity() != null);
		return next(oobe);
	}

	/** Back on this page after the page above it finished. */
	protected static void back(Activity page) {
		// Only for pages opened through start(); others have no controller here, and this throws.
		controllers.get(page).pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the page that {@code from} started last. */
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no page started from " + from);
		}
		return start(intent);
	}

	/** Runs the main looper until the condition holds (network answers arrive from other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten seconds in all. Each round advances the looper's clock by 20 ms, then sleeps 20 ms
		// of real time so network threads can deliver.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper run for a moment (layout passes, posted work). */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The texts shown in a view tree, one per line. */
	protected static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// GONE and INVISIBLE subtrees are skipped, as a user wouldn't see them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	protected static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** The visible view showing exactly this text. */
	protected static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text exactly; the first match in depth-first order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the text, or the button or list row that holds it. */
	protected static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + activity + ":\n" + text(activity));
		}
		// Climbs to the first clickable ancestor. It stops at a list row, which only the list can
		// click, and at the window root, whose parent is not a View.
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		// Runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the text and opens the page that this started. */
	protected static <T extends Activity> T open(Activity from, String text) {
		click(from, text);
		return next(from);
	}

	protected static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	protected static String shown(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The toast that clicking the text shows. */
	protected static String toastOf(Activity page, String text) {
		// Cleared first, so a click that shows no toast yields null rather than an older toast.
		ShadowToast.reset();
		click(page, text);
		return toast();
	}

	/** Waits for the dialog with this message and closes it with "知道了". */
	protected static void answered(String message) {
		// Answers come from another thread, so the dialog is polled until it shows the message.
		waitFor(() -> dialog() != null && dialog().isShowing() && text(dialog().getWindow().getDecorView()).contains(message));
		Button ok = ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("知道了", ok.getText().toString());
		ok.performClick();
		settle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
