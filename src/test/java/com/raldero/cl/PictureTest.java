/*
 * Tests the picture pages of one car series: the category page with its three groups, a group's
 * thumbnail grid, the full-screen viewer, saving, and byte-limited decoding. The helpers build the
 * intents these pages read, with a fixed series id and made-up picture lists. Tests poll the
 * loaded bitmaps' widths and the pages' text through the AppTest helpers. touch feeds raw motion
 * events and then runs the main looper while moving the simulated clock, so that gallery flings
 * can finish.
 */
package com.raldero.cl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.raldero.cl.application.ModelsPicturePage;
import com.raldero.cl.application.PictureDetailPage;
import com.raldero.cl.application.PicturePage;
import com.raldero.cl.application.model.Picture;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.MGallery;
import com.raldero.cl.util.ImageUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

/** Pictures of a series: the three categories, a category's thumbnail grid, the full-screen viewer and saving. */
public class PictureTest extends AppTest {

	/** Galleries tell their listener of a selection after layout, as on a device (not at once, with no view). */
	@BeforeClass
	public static void realGallerySelection() {
		// A system property, so it holds for every test in this class until the @AfterClass method
		// clears it.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void fakeGallerySelection() {
		// Cleared so that test classes run later in the same JVM get Robolectric's default
		// selection behaviour back.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * The picture files have different widths, so this width tells which file an ImageView shows.
	 * A null or non-bitmap drawable fails the instanceof check and gives 0, which lets waitFor
	 * keep polling.
	 */
	private static int width(View view) {
		Drawable d = ((ImageView) view).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/**
	 * The series id is always 101. A test passes a null name to check that the page closes.
	 */
	private static ModelsPicturePage categories(String name) {
		return start(new Intent(RuntimeEnvironment.getApplication(), ModelsPicturePage.class).putExtra("Model_Name", name)
				.putExtra("Series_Id", "101"));
	}

	/**
	 * The pictures are numbered from 1, so pictures(3) gives s1..s3 as thumbnails and b1..b3 as
	 * large images.
	 */
	private static ArrayList<Picture> pictures(int n) {
		ArrayList<Picture> list = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			Picture p = new Picture();
			p.imagePath = "http://img.autotool.example/s" + i + ".png";
			p.bigImagePath = "http://img.autotool.example/b" + i + ".png";
			list.add(p);
		}
		return list;
	}

	/** The viewer as the grid opens it. */
	private static PictureDetailPage viewer(int n, int position) {
		// position is zero-based, so viewer(3, 0) shows "1/3" and viewer(3, 2) opens b3.
		return start(new Intent(RuntimeEnvironment.getApplication(), PictureDetailPage.class).putExtra("position", position)
				.putExtra("page_source", "内饰").putExtra("series_name", "奥迪A4L").putParcelableArrayListExtra("Pictures", pictures(n)));
	}

	private static View big(PictureDetailPage page) {
		// The large gallery's current ImageView, read by width and scale.
		return ((MGallery) page.findViewById(R.id.big_picture_gallery)).getSelectedView();
	}

	private static float scale(View view) {
		float[] m = new float[9];
		((ImageView) view).getImageMatrix().getValues(m);
		// m[0] is the matrix's x scale. Zoom is checked as a ratio to the fitted value, not as an
		// absolute scale.
		return m[0];
	}

	/**
	 * Each x gives one event at y 100, 10 ms apart: the first is DOWN, the last is UP and the rest
	 * are MOVE. touch(v, 100, 100) is therefore a tap, and 250 down to 40 is a leftward swipe.
	 */
	private static void touch(View view, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 100, 0));
		}
		// a gallery's fling reposts itself until its scroller's time is up: the clock must move between the posts
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The cap of 1000 tasks at 5 ms each bounds the pump at 5 simulated seconds if posts keep
		// coming.
		for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
		}
	}

	@Test
	public void theThreeCategoriesWithFirstPictureAndCount() {
		ModelsPicturePage page = categories("奥迪A4L");
		// The detail group's request fails, so its row shows "暂无图片" while the other two show their
		// counts, 21 and 2.
		waitFor(() -> "获取[细节]图片  失败".equals(toast()));
		assertEquals("返回\n奥迪A4L\n外观\n21\n张\n内饰\n2\n张\n细节\n暂无图片\n", text(page));
		waitFor(() -> width(page.findViewById(R.id.picture_exterior_image)) == 8
				&& width(page.findViewById(R.id.picture_interior_image)) == 6);
		// An empty group gives only a toast and opens no page.
		click(page, "细节");
		assertEquals("暂无对应图片", toast());

		click(page, "内饰");
		PicturePage grid = next(page);
		assertEquals("返回\n奥迪A4L\n1\n2\n", text(grid));
	}

	@Test
	public void aCategoryShowsTwentyThumbnailsAtATimeAndOpensOne() {
		ModelsPicturePage category = categories("奥迪A4L");
		waitFor(() -> text(category).contains("21"));
		click(category, "外观");
		PicturePage page = next(category);
		GridView grid = page.findViewById(R.id.pictureGrid);
		waitFor(() -> width(grid.getChildAt(0).findViewById(R.id.image)) == 8);
		// With 21 pictures the first page holds 20 thumbnails plus a "更多" cell, so the count is 20
		// + 1 = 21.
		grid.setSelection(20);
		settle();
		assertTrue(text(grid), text(grid).endsWith("19\n20\n更多\n"));
		assertEquals(21, grid.getCount());

		// Clicking the more cell loads the 21st picture in its place, so the count stays 21 and
		// the grid now ends with "21".
		grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), 20, 20);
		grid.setSelection(20);
		settle();
		assertTrue(text(grid), text(grid).endsWith("20\n21\n"));
		assertEquals(21, grid.getCount());

		// Cell "21" is index 20, which the viewer shows as "21/21" and as the small gallery's
		// selection.
		click(page, "21");
		PictureDetailPage viewer = next(page);
		assertEquals("返回\n奥迪A4L\n外观\n21/21\n缩小\n放大\n保存\n", text(viewer));
		assertEquals(20, ((MGallery) viewer.findViewById(R.id.picture_gallery)).getSelectedItemPosition());
	}

	@Test
	public void theViewerSwipesZoomsAndSaves() {
		PictureDetailPage page = viewer(3, 0);
		waitFor(() -> width(big(page)) == 8);
		assertTrue(text(page).contains("内饰\n1/3\n"));
		// A swipe from x 250 to x 40 moves to picture 2 (width 6), and the small gallery follows
		// to index 1.
		touch(page.findViewById(R.id.big_picture_gallery), 250, 200, 120, 40);
		waitFor(() -> width(big(page)) == 6);
		assertTrue(text(page).contains("内饰\n2/3\n"));
		assertEquals(1, ((MGallery) page.findViewById(R.id.picture_gallery)).getSelectedItemPosition());

		float fit = scale(big(page));
		page.findViewById(R.id.zoomInButton).performClick();
		// One zoom-in step multiplies the fitted scale by 1.25, and one zoom-out step undoes it.
		assertEquals(fit * 1.25f, scale(big(page)), 0.001);
		page.findViewById(R.id.zoomOutButton).performClick();
		assertEquals(fit, scale(big(page)), 0.001);

		// Saving needs mounted storage. The picture is then inserted into the external images
		// table.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(page, "保存");
		assertEquals("图片己保存至/sdcard/DCIM/Camera/文件夹", toast());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(page.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void aFailedCategorySaysSoAndAPageWithoutItsDataCloses() {
		// Network state 0 makes every category request fail. It is set back to 1 at once so that
		// the later pages load.
		IOManager.mNetWorkState = 0;
		ModelsPicturePage failed = categories("奥迪A4L");
		waitFor(() -> "获取[细节]图片  失败".equals(toast()));
		IOManager.mNetWorkState = 1;
		assertTrue(text(failed).contains("外观\n暂无图片\n内饰\n暂无图片\n细节\n暂无图片\n"));

		// A grid opened with no "Pictures" extra closes itself with a toast.
		PicturePage grid = start(new Intent(RuntimeEnvironment.getApplication(), PicturePage.class));
		assertTrue(grid.isFinishing());
		assertEquals("数据异常无法加载", toast());
		assertTrue(categories(null).isFinishing());
		ModelsPicturePage partly = start(new Intent(RuntimeEnvironment.getApplication(), ModelsPicturePage.class)
				.putExtra("Model_Name", "奥迪Q5").putExtra("Series_Id", "102")); // no exterior pictures: 404
		waitFor(() -> text(partly).contains("外观\n暂无图片\n内饰\n2\n张\n"));
	}

	@Test
	public void exactlyTwentyPicturesHaveNoMoreCell() {
		PicturePage page = start(new Intent(RuntimeEnvironment.getApplication(), PicturePage.class)
				.putParcelableArrayListExtra("Pictures", pictures(20)).putExtra("page_source", "细节"));
		GridView grid = page.findViewById(R.id.pictureGrid);
		grid.setSelection(19);
		settle();
		assertEquals(20, grid.getCount());
		assertTrue(text(grid), text(grid).endsWith("19\n20\n"));
		// With exactly 20 pictures there is no more cell, and the last cell opens the viewer at
		// "20/20".
		click(page, "20");
		assertTrue(text(next(page)).contains("细节\n20/20\n"));
	}

	@Test
	public void aTapHidesTheControlsZoomStaysInBoundsAndSavingNeedsCardAndPicture() {
		PictureDetailPage page = viewer(3, 0);
		waitFor(() -> width(big(page)) == 8);
		View gallery = page.findViewById(R.id.big_picture_gallery);
		// A tap hides everything but the title bar, and a second tap brings the controls back.
		touch(gallery, 100, 100);
		assertEquals("返回\n奥迪A4L\n", text(page));
		touch(gallery, 100, 100);
		assertTrue(text(page).contains("1/3\n缩小\n放大\n保存\n"));

		float fit = scale(big(page));
		// Zooming out at the fitted scale stays at the fitted scale, so the fit is the lower
		// bound.
		page.findViewById(R.id.zoomOutButton).performClick();
		assertEquals(fit, scale(big(page)), 0.001);
		// Six steps would give 1.25^6 ≈ 3.81 times the fit, but the scale stops at 3 times the
		// fit.
		for (int i = 0; i < 6; i++) {
			page.findViewById(R.id.zoomInButton).performClick();
		}
		assertEquals(fit * 3, scale(big(page)), 0.001);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(page, "保存");
		assertEquals("未检测到SD卡,无法保存图片！", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Saving a picture that never loaded gives the downloading toast instead of saving.
		PictureDetailPage missing = viewer(3, 2); // b3.png is not on the server
		click(missing, "保存");
		assertEquals("图片正在下载...", toast());

		// b1 has already been loaded by this test, so with the network off it still shows at width
		// 8.
		IOManager.mNetWorkState = 0; // a picture seen before comes from the cache
		PictureDetailPage offline = viewer(1, 0);
		waitFor(() -> width(big(offline)) == 8);
		IOManager.mNetWorkState = 1;
	}

	@Test
	public void aByteLimitScalesByWidthTimesHeight() throws Exception {
		// An 8 × 6 picture at 4 bytes per pixel is 192 bytes. A limit of 200 keeps it whole. A
		// limit of 100 halves both sides to 4 × 3, which is 48 bytes, so the width becomes 4.
		byte[] png = Files.readAllBytes(Paths.get("src/test/resources/data/img.autotool.example/b1.png")); // 8 x 6: 192 bytes
		assertEquals(8, ImageUtil.decode(new ByteArrayInputStream(png), 200).getWidth());
		assertEquals(4, ImageUtil.decode(new ByteArrayInputStream(png), 100).getWidth());
	}
}
