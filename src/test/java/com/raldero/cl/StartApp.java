/*
 * Starts the app at its launcher page, or, when the page property names a class, through the
 * intent that page's desktop shortcut would carry. It follows the started activities, waits 3
 * seconds, prints the shown text and draws the window into target/start.png. Native graphics mode
 * makes Robolectric render real pixels, so the saved image shows the page.
 */
package com.raldero.cl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.raldero.cl.application.manager.PluginManager;
import com.raldero.cl.application.model.PluginBean;
import com.raldero.cl.entry.OOBE;
import com.raldero.cl.util.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command (start.sh): the launcher page, or a page opened as its desktop shortcut opens it (-Dpage=BrandPage). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// An empty value means the launcher page with no redirect.
		String page = System.getProperty("page", "");
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), C.ENTRY_STR);
		if (!page.isEmpty()) {
			intent.putExtra(C.REDIRECT_PATH, "com.raldero.cl.application." + page);
			// The bean whose package name ends with the page name adds its shortcut. The shortcut
			// intent is then read from the first broadcast the application has sent.
			for (int i = 0; i < PluginManager.getPageCount(); i++) {
				for (PluginBean bean : PluginManager.getParts(i)) {
					if (bean.getPakageName().endsWith("." + page)) {
						bean.addShortcut(RuntimeEnvironment.getApplication());
						intent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0)
								.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
					}
				}
			}
		}
		// The entry hands off to another page, so that is followed once, and once more when there
		// is a redirect.
		Activity activity = Robolectric.buildActivity(OOBE.class, intent).setup().get();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		activity = next(activity);
		if (!page.isEmpty()) {
			activity = next(activity);
		}
		// The wait is 3 seconds of wall time, so that images and answers can arrive.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);

		System.out.println("---- " + activity.getClass().getSimpleName() + " ----\n" + text(activity));
		View root = activity.getWindow().getDecorView();
		// The bitmap has the decor view's size after layout.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start.png");
	}
}
