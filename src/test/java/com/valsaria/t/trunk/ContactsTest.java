/*
 * Robolectric tests for the contact book, logged in as a teacher. names reads the list's adapter
 * items as a space-separated string of letters and students, which is used both as the wait
 * condition and for the checks. The first test checks the class spinner, family phone rows and a
 * call intent, then switches class. The second test brings the portal down and checks that both
 * spinners stay empty.
 */
package com.valsaria.t.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.valsaria.enity.ChildrenDetailEntity;
import com.zaltaza.view.LoginTest;
import com.zaltaza.view.Screens;

/** Job 21: the contact book (Contacts): a class, its students by letter with their families, a call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

	/** The rows' names: letters and students, space-separated. */
	static String names(ListView list) {
		ListAdapter a = list.getAdapter();
		StringBuilder out = new StringBuilder();
		// The null check makes names return "" before an adapter is set, which the waits below
		// rely on.
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.append(i == 0 ? "" : " ").append(((ChildrenDetailEntity) a.getItem(i)).getName());
		return out.toString();
	}

	@Test
	public void classStudentsFamiliesAndACall() throws Exception {
		Screens.portal();
		LoginTest.logIn("chenjing");
		Contacts contacts = MessageTest.start(Contacts.class, new Bundle());
		ListView list = contacts.findViewById(R.id.list);
		Spinner classes = contacts.findViewById(R.id.spinner);
		Screens.idleUntil(() -> names(list).length() > 0);
		assertEquals("L 刘小雨 S 孙浩然 Z 赵子涵", names(list));
		assertEquals("大一班", classes.getSelectedItem());
		assertEquals(2, classes.getCount());
		String shown = Screens.texts(contacts);
		assertTrue(shown, shown.contains("刘小雨\n") && shown.contains("爸爸:刘伟\n13910000001\n拨打\n妈妈:陈芳\n13920000001"));
		Screens.png(contacts, "contacts");

		View liu = list.getAdapter().getView(1, null, list);
		((ViewGroup) liu.findViewById(R.id.cellphone)).getChildAt(1).findViewById(R.id.call).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13920000001", call.getDataString());

		// Picking the second class reloads the list, and the test waits until the first entry is
		// W.
		classes.setSelection(1);
		Screens.idleUntil(() -> names(list).startsWith("W"));
		assertEquals("W 吴俊杰 Z 周欣怡 郑可欣", names(list));
	}

	@Test
	public void contactsAndPickerStayWhenTheClassListFails() {
		Screens.portal();
		LoginTest.logIn("chenjing");
		Screens.portalDown();
		Contacts contacts = MessageTest.start(Contacts.class, new Bundle());
		Selection picker = MessageTest.start(Selection.class, new Bundle());
		// There is no view change to wait on when the load fails, so the test idles for one second
		// of wall time before checking that both spinners are still empty.
		long answered = System.currentTimeMillis() + 1000;
		Screens.idleUntil(() -> System.currentTimeMillis() > answered);
		assertEquals(0, ((Spinner) contacts.findViewById(R.id.spinner)).getCount());
		assertEquals(0, ((Spinner) picker.findViewById(R.id.spinner)).getCount());
	}
}
