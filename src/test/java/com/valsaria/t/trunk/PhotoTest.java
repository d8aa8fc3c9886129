/*
 * Tests taking and uploading photos from the snapshot tab (QuickCamera) and from CameraUpload, and
 * uploading, deleting and opening photos kept locally in GrowUpLocalList. The test plays the
 * outside apps: camera writes a JPEG to the file behind the screen's EXTRA_OUTPUT Uri and answers
 * OK, while gallery answers with a Gallery content Uri. Uploads are checked through the text of
 * the "Message" dialog and through the portal's albumPhotos records and stored files. The helper
 * keep puts a photo into the local store as the screens would, under three shared-preference keys
 * built from its path.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.valsaria.enity.News;
import com.valsaria.utils.Const;
import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

import portal.Portal;

/** Jobs 22 to 24: the snapshot tab, CameraUpload from the camera and the gallery, the local photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/** A spinner reports a choice once, as on a phone (not also straight from setSelection). */
	@Before
	public void portal() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Screens.portal();
		// Registers the Gallery provider under its authority so the Uris made by Gallery.uriOf
		// resolve to files.
		Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
		// Files left in the local store by an earlier test are deleted so counts start from zero;
		// listFiles gives null when the folder does not exist.
		File[] left = new File(Const.localStore).listFiles();
		for (int i = 0; left != null && i < left.length; i++)
			left[i].delete();
	}

	@After
	public void spinnersAsBefore() {
		// Clears the property so tests run later get the default spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** A JPEG that the test (or the gallery) keeps under DCIM. */
	static File picture(String name, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		// Pixel i sits at x = i % 320 and y = i / 320; the left half takes the colour and the
		// right half is white. For example, i = 400 is x 80, y 1, which is coloured.
		for (int i = 0; i < 320 * 240; i++)
			img.setRGB(i % 320, i / 320, i % 320 < 160 ? rgb : 0xFFFFFF);
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		// Creates DCIM if it is missing, so ImageIO can write the file.
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** Taps the camera button and picks "照相" (0) or "从相册选取" (1). */
	static IntentForResult choose(Activity screen, int which) {
		screen.findViewById(R.id.cameraButton).performClick();
		// Item 0 asks the camera and item 1 asks the gallery; the returned intent is the one the
		// screen started for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** The camera app: writes its picture where EXTRA_OUTPUT (a media store Uri) says, answers OK. */
	static void camera(Activity screen, int rgb) throws Exception {
		IntentForResult asked = choose(screen, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The media store row behind the Uri gives, in its DATA column, the path where the screen
		// expects the photo.
		Cursor c = screen.getContentResolver().query(out, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		// The picture is moved onto that path; the rename must succeed, or the screen would find
		// no file.
		assertTrue(picture("shot.jpg", rgb).renameTo(new File(c.getString(0))));
		c.close();
		// The OK answer carries no data, so the screen must read the file it named itself.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
	}

	/** The gallery app: answers with a content Uri of its own that resolves to the file. */
	static void gallery(Activity screen, File file) {
		IntentForResult asked = choose(screen, 1);
		assertEquals("image/*", asked.intent.getType());
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Gallery.uriOf(file)));
	}

	/** The text of the message dialog that follows the progress dialog. */
	static String message() {
		Screens.idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A progress dialog comes first; the wait ends only when the latest shown dialog is
			// titled "Message".
			return d != null && d.isShowing() && "Message".contentEquals(shadowOf(d).getTitle());
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The album photo with that text, checked to be served with its thumbnail. */
	static JSONObject photo(String descr) throws Exception {
		JSONArray all = Portal.school().data.getJSONArray("albumPhotos");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (descr.equals(p.optString("descr"))) {
				// The full image must decode, and the thumbnail must be at most 160 pixels wide,
				// half the test picture's width. The method returns null when no photo has that
				// text, and tests use this to check a photo is absent.
				assertNotNull(ImageIO.read(new ByteArrayInputStream(Portal.school().files.get(p.getString("link")))));
				assertTrue(ImageIO.read(new ByteArrayInputStream(Portal.school().files.get(p.getString("thumbLink")))).getWidth() <= 160);
				return p;
			}
		}
		return null;
	}

	static void select(Spinner spinner, int i) {
		// Waits for the adapter, then idles before and after setSelection so the choice is
		// reported once before the test goes on.
		Screens.idleUntil(() -> spinner.getAdapter() != null);
		Screens.idleFor(100);
		spinner.setSelection(i);
		Screens.idleFor(100);
	}

	/** In Selection: ticks the named rows and answers OK. */
	static Intent pick(Intent asked, String... names) {
		// Selection is built from the very intent the screen sent, so it sees the same "action"
		// extra.
		Selection sel = Robolectric.buildActivity(Selection.class, asked).setup().get();
		ListView list = sel.findViewById(R.id.list);
		Screens.idleUntil(() -> list.getChildCount() > 0);
		for (String name : names)
			for (int p = 0; p < list.getAdapter().getCount(); p++)
				if (name.equals(((News) list.getAdapter().getItem(p)).getTitle())) list.performItemClick(list.getChildAt(p), p, p);
		sel.findViewById(R.id.yes).performClick();
		// Selection answers with result code 0 and the ticked children in its result intent.
		assertEquals(0, shadowOf(sel).getResultCode());
		return shadowOf(sel).getResultIntent();
	}

	static void upload(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.upload_content)).setText(text);
		screen.findViewById(R.id.uploadButton).performClick();
	}

	@Test
	public void snapshotTabUploadsWithTypeAndChildrenOrKeepsLocally() throws Exception {
		MainActivity main = LoginTest.logIn("wangli");
		((android.widget.TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		Screens.idleFor(300);
		QuickCamera snap = (QuickCamera) main.getLocalActivityManager().getCurrentActivity();
		camera(snap, 0x3366CC);
		assertNotNull(((ImageView) snap.findViewById(R.id.preview)).getDrawable());
		// Type position 1 is stored as "at2", and the two children ticked are stored as st1 and
		// st3.
		select(snap.findViewById(R.id.typespinner), 1);
		snap.findViewById(R.id.select).performClick();
		IntentForResult asked = shadowOf(snap).getNextStartedActivityForResult();
		assertEquals("quickshare", asked.intent.getStringExtra("action"));
		shadowOf(snap).receiveResult(asked.intent, 0, pick(asked.intent, "刘小雨", "孙浩然"));
		String names = ((TextView) snap.findViewById(R.id.newsdetailcontext)).getText().toString();
		assertTrue(names, names.contains("刘小雨") && names.contains("孙浩然"));
		upload(snap, "一起做游戏");
		assertEquals("上传完成", message());
		JSONObject p = photo("一起做游戏");
		assertEquals("t1 at2 [\"st1\",\"st3\"]", p.getString("userId") + " " + p.getString("typeId") + " " + p.getJSONArray("stuItem"));

		File picked = picture("flower.jpg", 0xCC3333);
		gallery(snap, picked);
		((EditText) snap.findViewById(R.id.upload_content)).setText("以后再传");
		// Keeping locally toasts "保存完成", clears the preview's bitmap, and leaves one file the same
		// size as the picked picture.
		snap.findViewById(R.id.localstore).performClick();
		assertEquals("保存完成", ShadowToast.getTextOfLatestToast());
		assertNull(((BitmapDrawable) ((ImageView) snap.findViewById(R.id.preview)).getDrawable()).getBitmap());
		File[] kept = new File(Const.localStore).listFiles();
		assertEquals(1, kept.length);
		assertEquals(picked.length(), kept[0].length());
		snap.findViewById(R.id.localdata).performClick();
		// The local data button opens a list showing the kept memo.
		assertTrue(Screens.texts(Screens.next(main)).contains("以后再传"));
	}

	@Test
	public void cameraUploadFromCameraAndFromGallery() throws Exception {
		LoginTest.logIn("wangli");
		// codeId is given as an empty string.
		Intent from = new Intent().putExtra("codeId", "");
		CameraUpload up = Robolectric.buildActivity(CameraUpload.class, from).setup().get();
		camera(up, 0x33AA33);
		// Spinner position 2 maps to "at3", and position 0 later maps to "at1".
		select(up.findViewById(R.id.camspinner), 2);
		upload(up, "相机拍的");
		assertEquals("上传完成", message());
		assertEquals("at3", photo("相机拍的").getString("typeId"));
		// The dialog's negative button opens GrowUpDetailList and finishes the upload screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idleFor(100);
		assertEquals(GrowUpDetailList.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
		assertTrue(up.isFinishing());

		up = Robolectric.buildActivity(CameraUpload.class, from).setup().get();
		select(up.findViewById(R.id.camspinner), 0);
		gallery(up, picture("park.jpg", 0x9933CC));
		upload(up, "相册里的");
		assertEquals("上传完成", message());
		assertEquals("at1", photo("相册里的").getString("typeId"));
	}

	/** Keeps a photo in the local store as QuickCamera and CameraUpload do. */
	static File keep(Activity any, String name, String memo, String type) throws Exception {
		// The file is placed in the local store, and its path, memo and type are saved under keys
		// that end with that path; commit writes them before the list reads them.
		File f = new File(Const.localStore, name);
		f.getParentFile().mkdirs();
		assertTrue(picture(name, 0x336699).renameTo(f));
		any.getSharedPreferences(Const.SHARE_LOCALSTORE, 0).edit().putString(Const.SHARE_LOCALSTORE_PATH + f.getPath(), f.getPath())
				.putString(Const.SHARE_LOCALSTORE_MEMO + f.getPath(), memo).putString(Const.SHARE_LOCALSTORE_TYPE + f.getPath(), type).commit();
		return f;
	}

	/** The memos of the rows shown; ticks the row of the memo given. */
	static String rows(ListView list, String tick) {
		// The idle lets the list lay out, since only its child views, the rows on screen, are
		// read.
		Screens.idleFor(100);
		String out = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			String memo = ((TextView) list.getChildAt(i).findViewById(R.id.growuplisttext)).getText().toString();
			// A row is ticked by clicking its check view; a null tick ticks nothing.
			if (memo.equals(tick)) list.getChildAt(i).findViewById(R.id.check).performClick();
			out += memo + " ";
		}
		return out.trim();
	}

	@Test
	public void localPhotosUploadOneThenAllAndDelete() throws Exception {
		MainActivity main = LoginTest.logIn("wangli");
		// The third photo has an empty type, and photos are listed in the order they were kept.
		File a = keep(main, "1.jpg", "第一张", "at1"), b = keep(main, "2.jpg", "第二张", "at2"), c = keep(main, "3.jpg", "第三张", "");
		keep(main, "4.jpg", "第四张", "at4");
		GrowUpLocalList local = Robolectric.buildActivity(GrowUpLocalList.class).setup().get();
		ListView list = local.findViewById(R.id.MainActivityGrid);
		// The menu button shows the bar with the tick boxes and actions.
		local.findViewById(R.id.menu).performClick();
		assertEquals("第一张 第二张 第三张 第四张", rows(list, "第二张"));
		local.findViewById(R.id.uploadButton).performClick();
		assertEquals("上传完成", message());
		assertEquals("at2", photo("第二张").getString("typeId"));
		// Uploading a kept photo deletes its file and drops its row.
		assertFalse(b.exists());

		assertEquals("第一张 第三张 第四张", rows(list, "第三张"));
		local.findViewById(R.id.delete).performClick();
		// Delete removes the ticked file and toasts "删除成功".
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(c.exists());
		assertEquals("第一张 第四张", rows(list, null));

		// Select-all then uploads the two photos left, after which the list is empty.
		local.findViewById(R.id.allselect).performClick();
		local.findViewById(R.id.uploadButton).performClick();
		assertEquals("上传完成", message());
		assertEquals("at4", photo("第四张").getString("typeId"));
		assertNotNull(photo("第一张"));
		assertNull("a deleted photo is not uploaded", photo("第三张"));
		assertFalse(a.exists());
		assertEquals("", rows(list, null));
	}

	@Test
	public void snapshotWithoutPictureFailsAndIsNotKept() throws Exception {
		LoginTest.logIn("wangli");
		QuickCamera snap = Robolectric.buildActivity(QuickCamera.class).setup().get();
		// Here no picture has been taken or picked yet.
		select(snap.findViewById(R.id.typespinner), 0);
		int before = Portal.school().data.getJSONArray("albumPhotos").length();
		snap.findViewById(R.id.localstore).performClick();
		// Keeping locally without a picture only toasts; uploading shows "上传失败" and adds no album
		// record.
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		upload(snap, "没有照片");
		assertEquals("上传失败", message());
		assertEquals(before, Portal.school().data.getJSONArray("albumPhotos").length());
	}

	/** A document or cloud provider's answer: a picture with no file path. */
	static Uri pathless(Activity screen) {
		// The cursor's single row has a null DATA column, registered with the shadow resolver for
		// a document Uri, so the pick resolves to no file path.
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		c.setResults(new Object[][] { { null } });
		Uri doc = Uri.parse("content://com.example.cloud/document/7");
		shadowOf(screen.getContentResolver()).setCursor(doc, c);
		return doc;
	}

	@Test
	public void snapshotSurvivesCancelAndPathlessPickAndSendsItsCodeId() throws Exception {
		LoginTest.logIn("wangli");
		QuickCamera snap = Robolectric.buildActivity(QuickCamera.class, new Intent().putExtra("codeId", "1")).setup().get();
		// A cancelled camera and a pick with no path each leave the screen usable, the second with
		// the "请选择图片" toast; a real camera shot after them still uploads.
		shadowOf(snap).receiveResult(choose(snap, 0).intent, Activity.RESULT_CANCELED, new Intent());
		shadowOf(snap).receiveResult(choose(snap, 1).intent, Activity.RESULT_OK, new Intent().setData(pathless(snap)));
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		select(snap.findViewById(R.id.typespinner), 0);
		camera(snap, 0x3366CC);
		upload(snap, "带班级的");
		assertEquals("上传完成", message());
		// The "codeId" extra the screen was opened with is stored with the photo.
		assertEquals("1", photo("带班级的").getString("codeId"));
	}

	@Test
	public void cameraUploadOpenedWithoutExtrasTakesNoPathlessPick() throws Exception {
		LoginTest.logIn("wangli");
		// Built with no intent, so the screen has no extras while it handles the pick.
		CameraUpload up = Robolectric.buildActivity(CameraUpload.class).setup().get();
		shadowOf(up).receiveResult(choose(up, 1).intent, Activity.RESULT_OK, new Intent().setData(pathless(up)));
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void localPhotoThatCannotBeDecodedOpens() throws Exception {
		MainActivity main = LoginTest.logIn("wangli");
		// Opening a FileOutputStream truncates the kept file to zero bytes, so it can no longer be
		// decoded; its row still lists, and its detail still opens with the memo.
		new FileOutputStream(keep(main, "5.jpg", "没存完的", "at1")).close();
		GrowUpLocalList local = Robolectric.buildActivity(GrowUpLocalList.class).setup().get();
		ListView list = local.findViewById(R.id.MainActivityGrid);
		assertEquals("没存完的", rows(list, null));
		list.performItemClick(list.getChildAt(0), 0, 0);
		GrowUpDetail detail = Screens.next(local);
		assertEquals("没存完的", ((TextView) detail.findViewById(R.id.context)).getText().toString());
	}

	@Test
	public void localTicksFollowWhatIsShown() throws Exception {
		MainActivity main = LoginTest.logIn("wangli");
		File a = keep(main, "1.jpg", "第一张", "at1"), b = keep(main, "2.jpg", "第二张", "at2"), c = keep(main, "3.jpg", "第三张", "at3");
		GrowUpLocalList local = Robolectric.buildActivity(GrowUpLocalList.class).setup().get();
		ListView list = local.findViewById(R.id.MainActivityGrid);
		local.findViewById(R.id.menu).performClick();
		rows(list, "第一张");
		// Closing and reopening the bar clears the tick, so delete finds nothing and the first
		// photo stays.
		local.findViewById(R.id.menu).performClick();
		local.findViewById(R.id.menu).performClick();
		local.findViewById(R.id.delete).performClick();
		assertEquals("a tick hidden with the bar is gone", "没有要删除的项目", ShadowToast.getTextOfLatestToast());
		assertTrue(a.exists());

		rows(list, "第二张");
		local.findViewById(R.id.uploadButton).performClick();
		// Cancels the dialog the upload opened; the third photo is then ticked while the upload
		// runs, and the upload covers only the second.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		for (int i = 0; i < list.getChildCount(); i++)
			if ("第三张".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.growuplisttext)).getText()))
				list.getChildAt(i).findViewById(R.id.check).performClick();
		assertEquals("上传完成", message());
		assertFalse(b.exists());
		assertTrue("a photo ticked during the upload is kept", c.exists());
		assertEquals("第一张 第三张", rows(list, null));
	}
}
