/*
 * Robolectric tests of the rows in Settings2's grid. Each test clicks a row by position to open a
 * dialog, picks an item or fills fields, presses the positive button, then checks the preferences
 * or the screen started next. Positions 0, 1, 2, 4 and 5 are the language, security, change
 * password, change code and force update rows.
 */
package com.xp.xpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends ScreenTest {

	Settings2 open() {
		return Robolectric.buildActivity(Settings2.class, session(Settings2.class)).setup().get();
	}

	static AlertDialog row(Settings2 settings, int position) {
		// performItemClick with a null view still reaches the grid's item listener;
		// getLatestAlertDialog then returns the dialog it showed.
		settings.settingsGrid.performItemClick(null, position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types the texts into the dialog's fields and presses its positive button. */
	static void confirm(String... texts) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is taken to be a LinearLayout whose first children are the
		// EditTexts, filled in the order given.
		LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
		for (int i = 0; i < texts.length; i++) {
			((EditText) fields.getChildAt(i)).setText(texts[i]);
		}
		yes(dialog);
	}

	static void yes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the button's click posted to the main looper before the test reads the
		// preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void languageRowSavesTheChoiceAndTheLanguage() {
		// The chosen index is kept as a string in the default preferences, while the language code
		// goes to MyPrefsNew.
		shadowOf(row(open(), 0)).clickOnItem(2);
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app()).getString("language_list", null));
		assertEquals("fr", prefs().getString("LANGUAGE", null));
	}

	@Test
	public void securityRowStoresAPasswordOnlyWhenBothFieldsMatch() {
		Settings2 settings = open();
		shadowOf(row(settings, 1)).clickOnItem(1);
		// Fields that don't match store nothing, so the same item is picked again with matching
		// fields.
		confirm("1234", "4321");
		assertNull(prefs().getString("STORAGE_PASSWORD", null));
		shadowOf(row(settings, 1)).clickOnItem(1);
		confirm("1234", "1234");
		assertEquals("1234", prefs().getString("STORAGE_PASSWORD", null));
	}

	@Test
	public void anotherSecurityModeTakesEffectOnlyWithThePassword() {
		Settings2 settings = open();
		shadowOf(row(settings, 1)).clickOnItem(1);
		confirm("1234", "1234");
		// Once a password is set, security_list reads "1"; item 0 asks for that password, so
		// "9999" leaves the mode unchanged.
		shadowOf(row(settings, 1)).clickOnItem(0);
		confirm("9999");
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app()).getString("security_list", null));
		shadowOf(row(settings, 1)).clickOnItem(0);
		confirm("1234");
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app()).getString("security_list", null));
	}

	@Test
	public void changePasswordTakesTheStoredOrTheAlternatePassword() {
		prefs().edit().putString("STORAGE_PASSWORD", "1111").commit();
		Settings2 settings = open();
		row(settings, 2);
		// The first field is checked against STORAGE_PASSWORD; the alternate password from the
		// resources passes as well.
		confirm("9999", "2222");
		assertEquals("1111", prefs().getString("STORAGE_PASSWORD", null));
		row(settings, 2);
		confirm("1111", "2222");
		assertEquals("2222", prefs().getString("STORAGE_PASSWORD", null));
		row(settings, 2);
		confirm(app().getAlternatePassword(), "3333");
		assertEquals("3333", prefs().getString("STORAGE_PASSWORD", null));
	}

	@Test
	public void changeCodeForgetsTheCodeAndOpensIntro() {
		prefs().edit().putString("ACTIVECODE_SHARE", "x").putString("UID_SHARE", "uid-1").commit();
		Settings2 settings = open();
		// Row 4's dialog only needs its positive button pressed.
		yes(row(settings, 4));
		assertFalse(prefs().contains("ACTIVECODE_SHARE"));
		assertFalse(prefs().contains("UID_SHARE"));
		assertEquals(Intro.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forceUpdateEmptiesTheFilesFolderAndOpensLogin() throws Exception {
		File folder = new File(app().getFilesDir(), "packs");
		folder.mkdirs();
		new File(folder, "a.json").createNewFile();
		new File(app().getFilesDir(), "movie.json").createNewFile();
		Settings2 settings = open();
		yes(row(settings, 5));
		// The files folder itself must be empty, so the packs folder and movie.json are both gone,
		// not just their contents.
		assertEquals(0, app().getFilesDir().list().length);
		assertEquals(Login.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
