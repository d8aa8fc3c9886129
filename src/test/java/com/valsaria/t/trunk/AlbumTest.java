/*
 * Robolectric tests for the album, productions and yearly growth screens. Each test logs in,
 * builds a screen, waits for its loading view to go, and acts through taps, long presses, dialogs
 * and spinners. It then checks cell texts, toasts and the records left in Portal.school(). The
 * static helpers carry that shared path: grid finds the visible list, cells reads its texts on
 * screen, cell, tap and hold act on one cell by its text, month loads a month, deleted waits for a
 * toast, and has and gone read or change portal data.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Jobs 25 to 27: albums (GrowUpDetailList, GrowUpDetail, CameraInput), productions (QuickShare), the yearly lists. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@Before
	public void portal() {
		// Turns on Robolectric's useRealSpinnerSelection property for this test; spinnersAsBefore
		// clears it afterwards, so later test classes run with the default.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Screens.portal();
	}

	@After
	public void spinnersAsBefore() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The grid of the page shown: the visible one that has items. */
	static AbsListView grid(Activity a) {
		// Searches depth first under vPage. It returns null when no visible list with items is
		// found, which cells turns into an empty list but cell and tap turn into a
		// NullPointerException.
		return find(a.findViewById(R.id.vPage));
	}

	private static AbsListView find(View v) {
		// A list counts only when it is shown and has at least one item, so hidden or empty pages
		// of the pager are passed over.
		if (v instanceof AbsListView) return v.isShown() && ((AbsListView) v).getCount() > 0 ? (AbsListView) v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i)) != null) return find(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** The texts of the page's cells, once loaded. */
	static List<String> cells(Activity a) {
		// Waits until the loading view is gone, then 200 ms more so rows get laid out. Only rows
		// on screen, from getChildCount, are read, which is why the small-screen test sees three
		// cells rather than four.
		Screens.idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		Screens.idleFor(200);
		List<String> out = new ArrayList<>();
		AbsListView g = grid(a);
		for (int i = 0; g != null && i < g.getChildCount(); i++)
			out.add(((TextView) g.getChildAt(i).findViewById(R.id.growuplisttext)).getText().toString());
		return out;
	}

	static View cell(Activity a, String text) {
		AbsListView g = grid(a);
		for (int i = 0; i < g.getChildCount(); i++)
			if (text.equals(((TextView) g.getChildAt(i).findViewById(R.id.growuplisttext)).getText().toString())) return g.getChildAt(i);
		// Fails with the missing text rather than returning null.
		throw new AssertionError("no cell " + text);
	}

	static void tap(Activity a, String text) {
		View c = cell(a, text);
		// Goes through the grid's item-click path using the cell's adapter position, as a tap on
		// the cell would.
		grid(a).performItemClick(c, grid(a).getPositionForView(c), 0);
		Screens.idleFor(100);
	}

	/** A finger held on the cell, then lifted; then the item of the menu that opens. */
	static void hold(Activity a, String text, int item) {
		View c = cell(a, text);
		int[] at = new int[2];
		c.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		View root = a.getWindow().getDecorView();
		// The press lands 20 px right of and below the cell's top-left corner, sent through the
		// decor view. The 1000 ms idle before lifting outlasts the long-press timeout.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
		Screens.idleFor(1000);
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
		Screens.idleFor(100);
		// Clicks the menu item by index: in these tests item 0 opens the editor, 1 deletes at once
		// and 2 turns on tick mode.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Screens.idleFor(100);
	}

	/** Year and month picked in the screen's date dialog, and that month loaded. */
	static void month(Activity a, Calendar c) {
		a.findViewById(R.id.selectdate).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Day 1 is valid in every month; the screen is then loaded for the chosen year and month.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Returns only once the month's request has come back and the loading view is gone.
		Screens.idleUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	static boolean has(String section, String id) {
		// True while a record with that id is still in the portal's section.
		return Portal.school().byId(section, id) != null;
	}

	/** 王丽's album of this month, loaded. */
	static GrowUpDetailList album() {
		LoginTest.logIn("wangli");
		// Launched directly with an empty title extra, as every direct album launch in these tests
		// is.
		GrowUpDetailList album = Robolectric.buildActivity(GrowUpDetailList.class, new Intent().putExtra("title", "")).setup().get();
		cells(album);
		return album;
	}

	static QuickShare decemberProductions() {
		LoginTest.logIn("wangli");
		QuickShare share = Robolectric.buildActivity(QuickShare.class).setup().get();
		cells(share);
		Calendar dec = Calendar.getInstance();
		dec.set(2026, Calendar.DECEMBER, 1);
		// Switches to the month that holds the four productions the tests below list.
		month(share, dec);
		return share;
	}

	static void deleted(String text) {
		Screens.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the toasts so that a later wait cannot match this one.
		ShadowToast.reset();
	}

	@Test
	public void albumByMonthTypeAndPageWithEditModeAndDelete() throws Exception {
		LoginTest.logIn("wangli");
		AppGrid apps = Robolectric.buildActivity(AppGrid.class).setup().get();
		GridView tiles = apps.findViewById(R.id.GridSchool);
		// Tile 3 of the school grid leads to the album; Screens.next returns the activity that was
		// started.
		tiles.performItemClick(tiles.getChildAt(3), 3, 3);
		GrowUpDetailList album = Screens.next(apps);
		Calendar now = Calendar.getInstance();
		// The date button starts on the current month in yyyy-MM form.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(now.getTime()), ((TextView) album.findViewById(R.id.selectdate)).getText().toString());
		// The first page holds six photos, and the next button shows the remaining two.
		assertEquals(List.of("手工课", "和好朋友一起搭积木", "种小花", "认真吃午饭", "拍皮球比赛", "午睡时间"), cells(album));
		((View) grid(album).getParent()).findViewById(R.id.next).performClick();
		assertEquals(List.of("户外写生", "晨间做操"), cells(album));

		Spinner types = album.findViewById(R.id.spinner);
		// Type 2 keeps three of this month's photos, in their original order.
		PhotoTest.select(types, 2);
		assertEquals(List.of("手工课", "认真吃午饭", "午睡时间"), cells(album));
		now.add(Calendar.MONTH, -1);
		month(album, now);
		// Type 2 has nothing last month, so a toast appears; switching back to type 0 then lists
		// that month's two photos.
		assertEquals("本月份无数据", ShadowToast.getTextOfLatestToast());
		PhotoTest.select(types, 0);
		assertEquals(List.of("秋游", "家长会合影"), cells(album));

		hold(album, "秋游", 2);
		// Tick mode shows the controller bar and each cell's check box, and taps then tick photos
		// instead of opening them.
		assertEquals(View.VISIBLE, album.findViewById(R.id.controller).getVisibility());
		assertEquals(View.VISIBLE, cell(album, "秋游").findViewById(R.id.check).getVisibility());
		tap(album, "秋游");
		tap(album, "家长会合影");
		album.findViewById(R.id.delete).performClick();
		deleted("删除成功");
		assertFalse(has("albumPhotos", "ph9") || has("albumPhotos", "ph10"));
		album.findViewById(R.id.returnbtn).performClick();
		// In tick mode the return button only leaves tick mode; the screen stays open.
		assertFalse(album.isFinishing());
		assertEquals(View.GONE, album.findViewById(R.id.controller).getVisibility());

		month(album, Calendar.getInstance());
		hold(album, "种小花", 1);
		deleted("删除成功");
		assertFalse(has("albumPhotos", "ph6"));
		assertFalse(cells(album).contains("种小花"));
		// The long press opened only the menu and started no detail screen.
		assertNull("a long press opens no photo", shadowOf(album).getNextStartedActivity());
	}

	static float[] values(ImageView img) {
		float[] v = new float[9];
		img.getImageMatrix().getValues(v);
		return v;
	}

	/** Two fingers as one event: the first at (100,100), the second at (100,y). */
	static MotionEvent two(long t, int action, float y) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer ids 0 and 1; both fingers share x=100, so only their vertical gap changes.
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = c[0].y = c[1].x = 100;
		c[1].y = y;
		// Two-pointer obtain: meta and button state 0, x and y precision 1, and device id, edge
		// flags, source and flags 0.
		return MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void photoOpensZoomsAndDragsAndIsEdited() throws Exception {
		GrowUpDetailList album = album();
		tap(album, "种小花");
		Intent open = shadowOf(album).getNextStartedActivity();
		GrowUpDetail detail = Robolectric.buildActivity(GrowUpDetail.class, open).setup().get();
		ImageView img = detail.findViewById(R.id.groupdetailimg);
		Screens.idleUntil(() -> img.getDrawable() != null);
		Screens.idleFor(100);
		assertEquals("种小花", ((TextView) detail.findViewById(R.id.context)).getText().toString());
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		float[] before = values(img);
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 130, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 130, 0));
		float[] dragged = values(img);
		// A drag from (100,100) to (150,130) must move the image by 50 and 30; 0.5 allows for
		// rounding.
		assertEquals(before[Matrix.MTRANS_X] + 50, dragged[Matrix.MTRANS_X], 0.5);
		assertEquals(before[Matrix.MTRANS_Y] + 30, dragged[Matrix.MTRANS_Y], 0.5);
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The second finger, pointer index 1, lands at y=200, 100 below the first.
		img.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
		img.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, 300));
		// Moving it to y=300 doubles the gap from 100 to 200, so the scale must double: 200 / 100
		// = 2.
		assertEquals(2 * dragged[Matrix.MSCALE_X], values(img)[Matrix.MSCALE_X], 0.01);

		// Item 0 of the long-press menu opens CameraInput for the same photo, prefilled with its
		// type and text.
		hold(album, "种小花", 0);
		CameraInput input = Robolectric.buildActivity(CameraInput.class, shadowOf(album).getNextStartedActivity()).setup().get();
		Spinner types = input.findViewById(R.id.camspinner);
		Screens.idleUntil(() -> types.getAdapter() != null);
		assertEquals("课外活动", types.getSelectedItem());
		assertEquals("种小花", ((EditText) input.findViewById(R.id.upload_content)).getText().toString());
		PhotoTest.select(types, 3);
		PhotoTest.upload(input, "种向日葵");
		deleted("修改成功");
		org.json.JSONObject p = Portal.school().byId("albumPhotos", "ph6");
		// The saved record carries the new text and the type of spinner item 3, and the screen
		// then returns to the album.
		assertEquals("种向日葵 at4", p.getString("descr") + " " + p.getString("typeId"));
		assertEquals(GrowUpDetailList.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void productionsByMonthAndTypeDeleteOneAndSeveral() throws Exception {
		QuickShare share = decemberProductions();
		// Type 0 lists all four productions of the month; type 1 keeps two of them.
		assertEquals(List.of("画雪人", "黏土小猫", "户外拍皮球", "彩纸小房子"), cells(share));
		Spinner types = share.findViewById(R.id.spinner);
		PhotoTest.select(types, 1);
		assertEquals(List.of("黏土小猫", "彩纸小房子"), cells(share));
		PhotoTest.select(types, 0);
		assertEquals(4, cells(share).size());

		hold(share, "户外拍皮球", 1);
		deleted("删除成功");
		assertFalse(has("productions", "pd2"));
		assertEquals(List.of("画雪人", "黏土小猫", "彩纸小房子"), cells(share));

		// Entering tick mode from a cell's menu does not tick that cell itself.
		hold(share, "画雪人", 2);
		assertEquals(View.VISIBLE, share.findViewById(R.id.controller).getVisibility());
		tap(share, "黏土小猫");
		tap(share, "彩纸小房子");
		share.findViewById(R.id.delete).performClick();
		deleted("删除成功");
		assertFalse(has("productions", "pd5") || has("productions", "pd1"));
		// Only the two tapped items are deleted; the long-pressed one, pd3, stays.
		assertTrue(has("productions", "pd3"));
		assertEquals(List.of("画雪人"), cells(share));
		assertNull("a long press opens no photo", shadowOf(share).getNextStartedActivity());
	}

	@Test
	public void yearListOpensGrowthAlbums() throws Exception {
		LoginTest.logIn("wangli");
		GrowUpYearList years = Robolectric.buildActivity(GrowUpYearList.class).setup().get();
		// The list shows the current year with a marker, then fixed earlier years; row 1 is the
		// first of those.
		assertTrue(Screens.texts(years).contains(Calendar.getInstance().get(Calendar.YEAR) + "  ▼\n2012\n2011\n2010\n2009"));
		ListView list = years.findViewById(R.id.lvNews);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// no valsaria folder yet: the grid shows without the phone's photos
		assertTrue(Screens.texts(Screens.next(years)).contains("课外活动\n在校情况\n朋友圈\n家长会"));
		File shot = new File(Environment.getExternalStorageDirectory(), "valsaria/1.jpg");
		shot.getParentFile().mkdirs();
		// A generated picture is moved into valsaria/1.jpg, so the next opening of the grid finds
		// a phone photo.
		assertTrue(PhotoTest.picture("y.jpg", 0x22AA22).renameTo(shot));
		list.performItemClick(list.getChildAt(1), 1, 1);
		GrowUpList growth = Screens.next(years);
		assertTrue(Screens.texts(growth).contains("课外活动\n在校情况\n朋友圈\n家长会"));
		GridView cats = growth.findViewById(R.id.MainActivityGrid);
		ImageView first = (ImageView) ((ViewGroup) ((ViewGroup) cats.getChildAt(0).findViewById(R.id.growplisttab)).getChildAt(0)).getChildAt(0);
		// The first category's image must differ from the default icon, which shows that the phone
		// photo was used.
		assertNotEquals(growth.getResources().getDrawable(R.drawable.icon).getConstantState(), first.getDrawable().getConstantState());
		cats.performItemClick(cats.getChildAt(1), 1, 1);
		GrowUpDetailList album = Screens.next(growth);
		assertEquals("在校情况", ((TextView) album.findViewById(R.id.growuplistdetailtitle)).getText().toString());
		assertEquals(6, cells(album).size());
		growth.findViewById(R.id.uploadimg).performClick();
		assertEquals(CameraUpload.class.getName(), shadowOf(growth).getNextStartedActivity().getComponent().getClassName());
	}

	/** Another teacher's phone deleted it meanwhile. */
	static void gone(String section, String id) throws Exception {
		org.json.JSONArray all = Portal.school().data.getJSONArray(section);
		for (int i = all.length() - 1; i >= 0; i--)
			if (id.equals(all.getJSONObject(i).optString("id"))) all.remove(i);
	}

	@Test
	public void productionsWithThePortalDownShowTheError() throws Exception {
		LoginTest.logIn("wangli");
		Screens.portalDown();
		QuickShare share = Robolectric.buildActivity(QuickShare.class).setup().get();
		// With the portal down, the screen shows a network-error toast and stays open.
		Screens.idleUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isFinishing());
	}

	@Test
	@Config(qualifiers = "w320dp-h320dp")
	public void productionsDeletedOnASmallScreenOrAlreadyGone() throws Exception {
		QuickShare share = decemberProductions();
		assertEquals("the last row is below the screen", List.of("画雪人", "黏土小猫", "户外拍皮球"), cells(share));
		hold(share, "画雪人", 2);
		tap(share, "黏土小猫");
		tap(share, "户外拍皮球");
		share.findViewById(R.id.delete).performClick();
		deleted("删除成功");
		assertFalse(has("productions", "pd5") || has("productions", "pd2"));
		// After the delete, the list moves up and 彩纸小房子 comes into view.
		assertEquals(List.of("画雪人", "彩纸小房子"), cells(share));

		// pd3 is removed behind the screen's back, so deleting 画雪人 fails and the menu's dialog
		// must be closed.
		gone("productions", "pd3");
		hold(share, "画雪人", 1);
		deleted("删除失败");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void photoGoneMeanwhileIsNotShownAsEdited() throws Exception {
		LoginTest.logIn("wangli");
		// Opened straight for editing ph6, with an empty codeId.
		CameraInput input = Robolectric.buildActivity(CameraInput.class, new Intent().putExtra("id", "ph6").putExtra("codeId", "")).setup().get();
		Spinner types = input.findViewById(R.id.camspinner);
		Screens.idleUntil(() -> types.getAdapter() != null);
		gone("albumPhotos", "ph6");
		// The photo vanishes after the types have loaded but before the save, so the save fails,
		// its dialog closes and the screen stays open.
		PhotoTest.upload(input, "种向日葵");
		deleted("修改失败");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(input.isFinishing());
	}

	@Test
	public void albumTypesFailWithThePortalDown() {
		LoginTest.logIn("wangli");
		Screens.portalDown();
		Robolectric.buildActivity(GrowUpDetailList.class, new Intent().putExtra("title", "")).setup();
		Screens.idleUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void albumTicksStayWithTheirPhotos() throws Exception {
		GrowUpDetailList album = album();
		hold(album, "手工课", 2);
		tap(album, "种小花");
		// Pressed twice, so the edit bar is hidden and shown again.
		album.findViewById(R.id.menu).performClick();
		album.findViewById(R.id.menu).performClick();
		album.findViewById(R.id.delete).performClick();
		assertEquals("a tick hidden with the edit bar is gone", "没有要删除的项目", ShadowToast.getTextOfLatestToast());

		tap(album, "认真吃午饭");
		// A menu delete runs while 认真吃午饭 is ticked. The later delete must remove only ph5 and
		// leave ph4, whose cell moved when the first photo went.
		hold(album, "和好朋友一起搭积木", 1);
		deleted("删除成功");
		cells(album);
		album.findViewById(R.id.delete).performClick();
		deleted("删除成功");
		assertFalse(has("albumPhotos", "ph5"));
		assertTrue("the next photo keeps no tick of its neighbour", has("albumPhotos", "ph4"));
	}

	@Test
	public void albumPhotoTickedWhileADeleteRunsStaysListed() throws Exception {
		GrowUpDetailList album = album();
		hold(album, "手工课", 2);
		tap(album, "手工课");
		album.findViewById(R.id.delete).performClick();
		// The dialog is cancelled while the delete is running, and 午睡时间 is ticked before the
		// delete ends; only 手工课 may go, so the late tick stays listed.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		View late = cell(album, "午睡时间");
		grid(album).performItemClick(late, grid(album).getPositionForView(late), 0);
		deleted("删除成功");
		assertEquals(List.of("和好朋友一起搭积木", "种小花", "认真吃午饭", "拍皮球比赛", "午睡时间"), cells(album));
	}

	@Test
	public void albumDeleteOfAPhotoGoneMeanwhileFails() throws Exception {
		GrowUpDetailList album = album();
		// A second album screen deletes 种小花 first, so the first screen's delete of the same photo
		// fails and its dialog closes.
		GrowUpDetailList other = Robolectric.buildActivity(GrowUpDetailList.class, new Intent().putExtra("title", "")).setup().get();
		cells(other);
		hold(other, "种小花", 1);
		deleted("删除成功");
		hold(album, "种小花", 2);
		tap(album, "种小花");
		album.findViewById(R.id.delete).performClick();
		deleted("删除失败");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
