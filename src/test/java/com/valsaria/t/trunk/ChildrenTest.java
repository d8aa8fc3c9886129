/*
 * Robolectric tests for a child's day screen and the child profile edit flow. Rows on the day
 * screen are found by their titletype text, tapped one at a time, and the single screen each
 * starts is built with open. The profile tests go profile → edit → save. save answers the result
 * dialog and returns a freshly loaded ChildrenDetail, and fields joins eleven field texts so that
 * a whole profile is compared as one string. Photos come from files or cursors served through the
 * Gallery content provider.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Jobs 37 and 38: a child's day (MyChildrenDetail) and its rows; the profile ChildrenDetail → ChildrenDetailInput → saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildrenTest {

	@Before
	public void portal() {
		Screens.portal();
		// Registers Gallery under its authority so that the URIs from Gallery.uriOf resolve
		// through the content resolver when a picked picture is read.
		Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
	}

	/** The focus row of that kind ("[手工作品]" ...), or null. */
	static View row(Activity a, String kind) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.childdetailmsg);
		// Linear scan; the first row whose titletype matches wins, and null means none matched,
		// which the optional-row checks below rely on.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (kind.equals(text(rows.getChildAt(i), R.id.titletype))) return rows.getChildAt(i);
		return null;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the row; returns the one screen it starts. */
	static Intent tap(Activity a, String kind) {
		row(a, kind).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity removes each intent it returns, so a second null proves only one
		// screen started and leaves the queue empty for the next tap.
		assertNull("a second screen", shadowOf(a).getNextStartedActivity());
		return started;
	}

	@Test
	public void aChildsDayAndItsRows() throws Exception {
		LoginTest.logIn("wangli");
		MyChildrenDetail day = Robolectric.buildActivity(MyChildrenDetail.class).setup().get();
		// Waits until both the performance row and the child's name are filled before anything is
		// read or drawn.
		Screens.idleUntil(() -> row(day, "[在园表现]") != null && text(day.getWindow().getDecorView(), R.id.childrenName).length() > 0);
		// A short extra idle lets the remaining UI work settle before the screenshot.
		Screens.idleFor(200);
		Screens.png(day, "mychildrendetail");
		String shown = Screens.texts(day);
		assertTrue(shown, shown.contains("刘小雨\n") && shown.contains("2021-01-01") && shown.contains("晨星园") && shown.contains("2024-09-01"));
		LocalDate today = LocalDate.now(), birthday = MonthDay.of(1, 1).atYear(today.getYear());
		// Takes this year's January 1 or, once it has passed, next year's: for today 2025-03-10
		// this gives 2026-01-01, so 297 days. On January 1 itself it stays today, so 0 days.
		if (birthday.isBefore(today)) birthday = birthday.plusYears(1);
		assertEquals("你的宝宝还有" + ChronoUnit.DAYS.between(today, birthday) + "天生日", text(row(day, "[生日提醒]"), R.id.newscontent));
		assertEquals("王丽在2026.12.08发布了彩纸小房子", text(row(day, "[手工作品]"), R.id.newscontent));
		assertEquals("李明在2026.12.09发布了户外拍皮球", text(row(day, "[生活剪影]"), R.id.newscontent));
		// The performance summary is cut and ends in "...", so only its start is compared.
		assertEquals("小雨本周进餐积极，能自己穿脱外...", text(row(day, "[在园表现]"), R.id.newscontent));

		Intent work = tap(day, "[手工作品]");
		assertEquals(GrowUpDetail.class.getName(), work.getComponent().getClassName());
		assertTrue(work.getStringExtra("url").endsWith("/mobile/grow/production/view?id=pd1"));
		Intent life = tap(day, "[生活剪影]");
		// The intent from the tap is used as-is to build GrowUpDetail, which then loads the
		// picture's text from the url it carries.
		GrowUpDetail picture = Robolectric.buildActivity(GrowUpDetail.class, life).setup().get();
		Screens.idleUntil(() -> text(picture.getWindow().getDecorView(), R.id.context).equals("小雨在户外活动时拍皮球，一口气拍了二十下。"));
		Intent week = tap(day, "[在园表现]");
		assertEquals("204", week.getStringExtra("weekId"));
		assertTrue(Screens.texts(open(week)).contains("第4周"));
		// The vaccine and recipe rows are checked only when the screen shows them.
		if (row(day, "[防疫接种]") != null) {
			assertTrue(text(row(day, "[防疫接种]"), R.id.newscontent).startsWith("接种乙脑减毒活疫苗等2种疫苗还有"));
			Activity vaccines = open(tap(day, "[防疫接种]"));
			Screens.idleUntil(() -> Screens.texts(vaccines).contains("乙脑减毒活疫苗"));
		}
		if (row(day, "[今日食谱]") != null) {
			ChildMenuDetailPage recipe = open(tap(day, "[今日食谱]"));
			Screens.idleUntil(() -> MenuTest.page(recipe, LocalDate.now().toString()) != null);
		}

		// Reload must rebuild the same rows, not add to them: the count is taken first, then
		// checked after the wait and again after a further 300 ms, to catch rows added late.
		int rows = ((ViewGroup) day.findViewById(R.id.childdetailmsg)).getChildCount();
		day.findViewById(R.id.reload).performClick();
		Screens.idleUntil(() -> ((ViewGroup) day.findViewById(R.id.childdetailmsg)).getChildCount() == rows);
		Screens.idleFor(300);
		assertEquals(rows, ((ViewGroup) day.findViewById(R.id.childdetailmsg)).getChildCount());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// Builds whatever activity the intent names, loading the class by name; the unchecked cast
		// trusts the caller's T.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static ChildrenDetail profile() {
		ChildrenDetail detail = Robolectric.buildActivity(ChildrenDetail.class).setup().get();
		Screens.idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.childrenName).length() > 0);
		return detail;
	}

	static String fields(Activity a) {
		StringBuilder out = new StringBuilder();
		// Fixed field order, each text followed by a space, with the last space trimmed off; an
		// empty field leaves a double space in the result.
		for (int id : new int[] {R.id.childrenName, R.id.nickName, R.id.gender, R.id.brithday, R.id.zodiacsign, R.id.school, R.id.gradeclass,
				R.id.likeperson, R.id.bestfriend, R.id.hatething, R.id.favfood})
			out.append(text(a.getWindow().getDecorView(), id)).append(' ');
		return out.toString().trim();
	}

	static ChildrenDetailInput edit(ChildrenDetail detail) {
		detail.findViewById(R.id.modify).performClick();
		// Tapping modify finishes the profile screen as it opens the input screen.
		assertTrue(detail.isFinishing());
		return Screens.next(detail);
	}

	/** Saves and answers the "保存完成" dialog; returns the ChildrenDetail it opens, loaded. */
	static ChildrenDetail save(ChildrenDetailInput input) {
		input.findViewById(R.id.uploadbutton).performClick();
		assertEquals("保存完成", PhotoTest.message());
		// The negative button answers the "保存完成" dialog, after which the input screen finishes and
		// starts ChildrenDetail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idleUntil(() -> input.isFinishing());
		Intent next = shadowOf(input).peekNextStartedActivity();
		assertEquals(ChildrenDetail.class.getName(), next.getComponent().getClassName());
		// The ChildrenDetail built from the queued intent is finished, and profile() builds and
		// waits on a fresh one.
		Screens.next(input).finish();
		return profile();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the native BitmapFactory.decodeFile needs java.io opened to it
	public void editTheProfileWithAPhotoAndSave() throws Exception {
		LoginTest.logIn("wangli");
		ChildrenDetail detail = profile();
		assertEquals("刘小雨 小雨 女 2021-01-01 摩羯座 晨星园 大一班 李老师 赵子涵 打针 番茄炒蛋", fields(detail));
		ChildrenDetailInput input = edit(detail);
		assertEquals("刘小雨", text(input.getWindow().getDecorView(), R.id.childrenName));
		assertEquals(R.id.female, ((RadioGroup) input.findViewById(R.id.gender)).getCheckedRadioButtonId());
		((EditText) input.findViewById(R.id.childrenName)).setText("刘雨萱");
		((EditText) input.findViewById(R.id.nickName)).setText("萱萱");
		((EditText) input.findViewById(R.id.favfood)).setText("饺子");
		input.findViewById(R.id.datecheck).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 is May, which is why the field shows 2021-05-20
		// and the zodiac sign changes with it.
		picker.updateDate(2021, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idleUntil(() -> !picker.isShowing());
		assertEquals("2021-05-20", text(input.getWindow().getDecorView(), R.id.brithdayView));

		// the gallery answers the pick with a picture of its own
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/child.png");
		photo.getParentFile().mkdirs();
		// Writes a real 120×90 PNG so the decode on save has image bytes to read.
		BufferedImage green = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		green.getGraphics().fillRect(0, 0, 120, 90);
		ImageIO.write(green, "png", photo);
		input.findViewById(R.id.uploadPic).performClick();
		// Item 1 of the chooser starts the pick; it is checked to be ACTION_GET_CONTENT and
		// answered with the file's Gallery URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(input).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Gallery.uriOf(photo)));

		ChildrenDetail saved = save(input);
		assertEquals("刘雨萱 萱萱 女 2021-05-20 金牛座 晨星园 大一班 李老师 赵子涵 打针 饺子", fields(saved));
		JSONObject st1 = Portal.school().byId("students", "st1");
		// The new photo is stored under the upload folder and its bytes are kept on the portal, so
		// neither can be empty.
		assertTrue(st1.getString("photo"), st1.getString("photo").startsWith("img/upload/child/"));
		byte[] kept = Portal.school().files.get(st1.getString("photo"));
		assertTrue(kept.length > 0);
	}

	@Test
	public void savingWithoutAPhotoKeepsTheOldOne() throws Exception {
		LoginTest.logIn("wangli");
		ChildrenDetailInput input = edit(profile());
		((RadioGroup) input.findViewById(R.id.gender)).check(R.id.male);
		((EditText) input.findViewById(R.id.bestfriend)).setText("孙浩然");
		ChildrenDetail saved = save(input);
		assertEquals("刘小雨 小雨 男 2021-01-01 摩羯座 晨星园 大一班 李老师 孙浩然 打针 番茄炒蛋", fields(saved));
		// With no picture chosen, the student's photo path is left as it was.
		assertEquals("img/student/1.png", Portal.school().byId("students", "st1").getString("photo"));
	}

	@Test
	public void aNewChildsFormSkipsAPictureWithoutAPathAndAnswersTheSave() throws Exception {
		LoginTest.logIn("wangli");
		// Built without extras, as the form for a new child.
		ChildrenDetailInput input = Robolectric.buildActivity(ChildrenDetailInput.class).setup().get();
		// a document provider's picture: a name, no file path
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		// The cursor has only a display-name column and no file-path column, so the picture has no
		// path.
		RoboCursor noPath = new RoboCursor();
		noPath.setColumnNames(Arrays.asList("_display_name"));
		noPath.setResults(new Object[][] {{"child.png"}});
		shadowOf(input.getContentResolver()).setCursor(doc, noPath);
		input.findViewById(R.id.uploadPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(input).receiveResult(shadowOf(input).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(doc));
		input.findViewById(R.id.uploadbutton).performClick();
		// Saving this form is answered with a failure message rather than a silent wait.
		assertEquals("保存失败", PhotoTest.message());
	}
}
