/*
 * Robolectric tests of three account rules. CheckInputUtil.stringFilter removes ideographs and
 * full-width characters but keeps ASCII letters, digits and spaces. The password-change screen
 * reports a malformed new password before it compares the old one with the password stored in
 * "auto" preferences. DialogHelper reads the filter popup's choice from the "DialogState"
 * preferences, shows the chosen buttons disabled, and writes the choice back on saving.
 */
package com.pelmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelmedex.helper.DialogHelper;
import com.pelmedex.util.CheckInputUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void inputFilterDropsIdeographsAndFullWidthForms() {
		// The ideograph at the end is removed.
		assertEquals("abc", CheckInputUtil.stringFilter("abc中"));
		// The full-width digit between the letter and the ASCII digit is removed; the ASCII digit
		// stays.
		assertEquals("a1", CheckInputUtil.stringFilter("a１1"));
		// Spaces are kept.
		assertEquals("pass word", CheckInputUtil.stringFilter("pass word"));
	}

	@Test
	public void changePasswordRefusesIdeographsThenAWrongOldPassword() {
		// The stored password that the screen compares the old-password field against.
		RuntimeEnvironment.getApplication().getSharedPreferences("auto", Context.MODE_PRIVATE).edit()
				.putString("password", "123456").commit();
		ModifyPasActivity modify = Robolectric.buildActivity(ModifyPasActivity.class).setup().get();
		((EditText) modify.findViewById(R.id.et_old_password)).setText("123456");
		((EditText) modify.findViewById(R.id.et_new_password)).setText("密码123456");
		((EditText) modify.findViewById(R.id.et_repeat_new_password)).setText("密码123456");
		// The old password is right, so only the ideographs in the new one can cause this toast.
		modify.findViewById(R.id.bt_submit).performClick();
		assertEquals("密码格式错误！请输入除汉字以外的其他字符", ShadowToast.getTextOfLatestToast());

		((EditText) modify.findViewById(R.id.et_old_password)).setText("1234567");
		((EditText) modify.findViewById(R.id.et_new_password)).setText("abcdef");
		((EditText) modify.findViewById(R.id.et_repeat_new_password)).setText("abcdef");
		// The new password is well formed but the old one differs from the stored one, giving the
		// wrong-password toast.
		modify.findViewById(R.id.bt_submit).performClick();
		assertEquals("密码错误!请重新输入", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filterPopupShowsAndKeepsTheStoredChoice() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences state = context.getSharedPreferences("DialogState", Context.MODE_PRIVATE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
		DialogHelper fresh = new DialogHelper(context, view);
		// With nothing stored, the default choice's buttons are the disabled ones.
		assertFalse(view.findViewById(R.id.pup_new_myfocus_bt).isEnabled());
		assertFalse(view.findViewById(R.id.pup_all_bt).isEnabled());
		fresh.saveCurrentStatus();
		// Saving with nothing stored writes 1.
		assertEquals(1, state.getInt("currentStatus", -1));

		// A new helper on a freshly inflated view reads these stored values.
		state.edit().putInt("currentStatus", 2).putInt("apptype", 17).commit();
		view = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
		DialogHelper stored = new DialogHelper(context, view);
		assertFalse(view.findViewById(R.id.pup_new_all_bt).isEnabled());
		assertFalse(view.findViewById(R.id.pup_news_music_bt).isEnabled());
		assertTrue(view.findViewById(R.id.pup_all_bt).isEnabled());
		stored.saveCurrentStatus();
		// Saving without any click writes back exactly what was read.
		stored.saveApptype();
		assertEquals(2, state.getInt("currentStatus", -1));
		assertEquals(17, state.getInt("apptype", -1));

		// Clicking a type button changes the saved apptype to 6, disables that button and
		// re-enables the one selected before.
		view.findViewById(R.id.pup_news_pic_bt).performClick();
		stored.saveApptype();
		assertEquals(6, state.getInt("apptype", -1));
		assertFalse(view.findViewById(R.id.pup_news_pic_bt).isEnabled());
		assertTrue(view.findViewById(R.id.pup_news_music_bt).isEnabled());
	}
}
