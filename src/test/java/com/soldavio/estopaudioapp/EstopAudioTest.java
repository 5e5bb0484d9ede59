/*
 * Robolectric tests that launch the app's launcher activity and drive its phrase list as a user
 * would. The @Before method deletes clips left in the three save folders, starts the activity from
 * the manifest's launch intent, and keeps the activity and its list in fields that every test
 * reads. The helpers row and pickFromRowMenu scroll to a row and open its long-press menu. The
 * tests check the row contents, clip playback, saving a clip as ringtone, alarm or notification,
 * sharing a phrase, and the options menu. The same cleanup runs again after each test.
 */
package com.soldavio.estopaudioapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EstopAudioTest {

	/**
	 * Save targets in the order ringtone, alarm, notification, which the tests index as 0, 1 and
	 * 2; the folder names are used exactly as written here.
	 */
	private static final String[] FOLDERS = { "/sdcard/ringtones/", "/sdcard/alarm/", "/sdcard/notificatios/" };

	private EstopAudio activity;
	private ListView list;

	/** Starts the activity that the manifest names as the launcher, as the home screen does. */
	@Before
	public void start() throws Exception {
		// A run that was stopped part way can leave a clip behind, and assertSavedAs requires the
		// file to be absent before it saves.
		removeSavedClips();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume, so the list is laid out before the tests look it
		// up.
		activity = (EstopAudio) Robolectric.buildActivity(launcher, launch).setup().get();
		list = (ListView) activity.findViewById(R.id.listView_paises);
	}

	@After
	public void removeSavedClips() {
		// File.delete removes only empty directories and returns false on failure, so the clip is
		// deleted before its folder and /sdcard is deleted last.
		for (String folder : FOLDERS) {
			new File(folder, "estopaudio.mp3").delete();
			new File(folder).delete();
		}
		new File("/sdcard").delete();
	}

	/** The row on screen at that position, scrolled to first if needed. */
	private View row(int position) {
		list.setSelection(position);
		// Running the main looper applies the layout that setSelection posted, so getChildAt sees
		// the scrolled children.
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible row: for position 30 with row 25 first on
		// screen, this takes child 5.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Long-presses the row and picks the item of the context menu that this opens. */
	private void pickFromRowMenu(int position, int item) {
		assertTrue(row(position).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals("Asignar como...", shadowOf(menu).getTitle().toString());
		Adapter items = shadowOf(menu).getAdapter();
		// Four entries: the three save targets and share.
		assertEquals(4, items.getCount());
		int index = 0;
		// The item is found by id, not by position; an id that is not in the menu makes getItem
		// run past the end.
		while (((MenuItem) items.getItem(index)).getItemId() != item) {
			index++;
		}
		shadowOf(menu).clickOnItem(index);
		// Lets the menu handler's posted work, such as toasts and broadcasts, finish before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsEveryPhraseWithItsSubtitle() {
		assertEquals(31, list.getAdapter().getCount());
		View row = row(2);
		TextView phrase = (TextView) row.findViewById(android.R.id.text1);
		TextView subtitle = (TextView) row.findViewById(android.R.id.text2);
		assertEquals("Whisky", phrase.getText().toString());
		// Row index 2 shows subtitle "Frase 3", so subtitles count from one.
		assertEquals("Frase 3", subtitle.getText().toString());
		assertEquals(Color.WHITE, phrase.getCurrentTextColor());
		assertEquals(Color.GREEN, subtitle.getCurrentTextColor());
		ImageView icon = (ImageView) row.findViewById(R.id.image);
		assertEquals(R.drawable.nuke, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
	}

	@Test
	public void tapPlaysTheRowsClipAndReleasesThePreviousOne() {
		// Every source reports a 500 ms duration with no preparation delay, so the shadow player
		// can reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		list.performItemClick(row(2), 2, 2);
		ShadowMediaPlayer first = shadowOf(activity.mp);
		assertEquals(R.raw.whisky, first.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());

		list.performItemClick(row(30), 30, 30);
		// END means tapping a second row released the earlier player instead of leaving it open.
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		assertEquals(R.raw.uruguay, shadowOf(activity.mp).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mp).getState());
	}

	/** Saves row 4's clip through the row menu and checks every step that makes it the default. */
	private void assertSavedAs(int item, String folder, int type, String column, String toast) throws Exception {
		File saved = new File(folder, "estopaudio.mp3");
		assertFalse(saved.exists());
		// The resolver shadow records every delete and insert from this point, so the indexes
		// below refer to this save only.
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		pickFromRowMenu(4, item);

		// Row 4 plays mitos.mp3; the bytes are compared with the resource file, read through a
		// path relative to the project directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/mitos.mp3")), Files.readAllBytes(saved.toPath()));
		Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());

		Uri table = MediaStore.Audio.Media.getContentUriForPath(saved.getAbsolutePath());
		// The first recorded delete must target the audio table for the clip's path, and exactly
		// one insert into the same table must follow.
		assertEquals(table, resolver.getDeletedUris().get(0));
		List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(table, inserts.get(0).getUri());
		ContentValues values = inserts.get(0).getContentValues();
		assertEquals(saved.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(values.getAsBoolean(column));
		Uri chosen = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
		// The id is taken from the new default and appended to the insert's table, so this passes
		// only when the default points at a row of that table.
		assertEquals(ContentUris.withAppendedId(table, ContentUris.parseId(chosen)), chosen);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowMenuSetsTheClipAsRingtone() throws Exception {
		assertSavedAs(R.id.CtxLstOpc1, FOLDERS[0], RingtoneManager.TYPE_RINGTONE,
				MediaStore.Audio.Media.IS_RINGTONE, "Guardado correctamente como tono de llamada");
	}

	@Test
	public void rowMenuSetsTheClipAsAlarm() throws Exception {
		assertSavedAs(R.id.CtxLstOpc2, FOLDERS[1], RingtoneManager.TYPE_ALARM,
				MediaStore.Audio.Media.IS_ALARM, "Guardado correctamente como tono de alarma");
	}

	@Test
	public void rowMenuSetsTheClipAsNotification() throws Exception {
		assertSavedAs(R.id.CtxLstOpc3, FOLDERS[2], RingtoneManager.TYPE_NOTIFICATION,
				MediaStore.Audio.Media.IS_NOTIFICATION, "Guardado correctamente como tono de notificación");
	}

	@Test
	public void noSuccessToastWhenTheFolderCannotBeWritten() throws Exception {
		File taken = new File(FOLDERS[0]);
		// mkdirs creates /sdcard, and a plain file then takes the ringtone folder's path, so the
		// folder cannot be made there.
		taken.getParentFile().mkdirs();
		assertTrue(taken.createNewFile());
		try {
			pickFromRowMenu(4, R.id.CtxLstOpc1);
			// The latest toast is still the progress message, so no success toast followed and
			// nothing was inserted.
			assertEquals("Guardando...", ShadowToast.getTextOfLatestToast());
			assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		} finally {
			taken.delete();
		}
	}

	@Test
	public void rowMenuSharesThePhrase() {
		pickFromRowMenu(1, R.id.CtxLstOpc4);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Compartir", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The subject is a single space; the text adds the "Estopa: " prefix and the " - vía
		// EstopAudio" suffix to the phrase.
		assertEquals(" ", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Estopa: Cuando amanece - vía EstopAudio", send.getStringExtra(Intent.EXTRA_TEXT));

		pickFromRowMenu(22, R.id.CtxLstOpc4);
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the start of row 22's text is checked, so the double space after the colon comes
		// from the phrase itself.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Estopa:  Como os lo sabéis de la maqueta"));
	}

	@Test
	public void optionsMenuExits() {
		// Acts as a tap on the options menu item; MnuOpc1 must finish the activity.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.MnuOpc1, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuShowsTheInformation() {
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.MnuOpc2, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Información", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("EstopAudio ofrece la posibilidad"));
		// The information dialog leaves the activity running.
		assertFalse(activity.isFinishing());
	}
}
