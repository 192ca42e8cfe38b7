package com.google.android.apps.inputmethod.hindi.preference;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.hindi.ImeDriver;
import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.hindi.SettingsActivity;
import com.google.android.apps.inputmethod.libs.framework.auth.AndroidAccountActivity;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;
import com.google.android.apps.inputmethod.libs.hmm.sync.UserDictSyncEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.ClassLoaderUtils;
import unnamed.ExperimentConfig;
import unnamed.HmmEngineFactoryProvider;
import unnamed.LocalSyncServer;
import unnamed.LocalUpdateServer;
import unnamed.SyncAdapter;
import unnamed.UserDictEntryProto;

/** The dictionary settings screen imports, exports and clears the words the Hinglish IME offers. */
@RunWith(RobolectricTestRunner.class)
public class UserDictionaryTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private DictionarySettingsFragment screen;

  @Before
  public void openTheDictionaryScreen() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    ExperimentConfig.getInstance(context)
        .setBoolean(R.string.pref_key_enable_user_dictionary, true, true);
    ExperimentConfig.getInstance(context).setBoolean("pref_key_english_prediction", true);
    Intent intent = new Intent(context, SettingsActivity.class)
        .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DictionarySettingsFragment.class.getName())
        .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    shadowOf(settings).clearNextStartedActivities();
    for (Fragment fragment : settings.getFragmentManager().getFragments()) {
      if (fragment instanceof DictionarySettingsFragment) {
        screen = (DictionarySettingsFragment) fragment;
      }
    }
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void click(int keyId) {
    Preference preference = screen.findPreference(context.getString(keyId));
    if (preference instanceof TwoStatePreference) {
      ((TwoStatePreference) preference).setChecked(!((TwoStatePreference) preference).isChecked());
    }
    if (preference.getOnPreferenceClickListener() != null) {
      preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }
    idle();
  }

  private void clickInDialog(int buttonId) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(buttonId).performClick();
    idle();
  }

  private File file(byte[] bom, String text, java.nio.charset.Charset charset) throws IOException {
    File file = File.createTempFile("words", ".tsv");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(bom);
      out.write(text.getBytes(charset));
    }
    return file;
  }

  /** Picks {@code file} in the document picker the import preference opens. */
  private String importFile(File file) {
    click(R.string.pref_key_user_dict_import);
    Intent picker = shadowOf(screen.getActivity()).getNextStartedActivity();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    screen.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    idle();
    return ShadowToast.getTextOfLatestToast();
  }

  /** The candidates the Hinglish IME, created as InputBundle creates it, offers for the keys. */
  private List<String> offered(String... keys) throws Exception {
    List<String> texts = new ArrayList<>();
    IImeDelegate delegate = (IImeDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {IImeDelegate.class}, (proxy, method, args) -> {
          if (method.getName().equals("textCandidatesUpdated")) {
            texts.clear();
          } else if (method.getName().equals("appendTextCandidates")) {
            for (Candidate candidate : (List<Candidate>) args[0]) {
              texts.add(candidate.text.toString());
            }
          } else if (method.getName().equals("getMetrics")) {
            return unnamed.MetricsFactory.get();
          }
          return method.getReturnType() == boolean.class ? false
              : method.getReturnType() == CharSequence.class ? "" : null;
        });
    ImeDef.Builder builder = new ImeDef.Builder();
    List<ImeDef> defs = new ArrayList<>();
    SimpleXmlParser parser = SimpleXmlParser.create(context, R.xml.ime_list);
    parser.parse(node -> {
      try {
        builder.reset().parse(node);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      defs.add(new ImeDef(builder, null, null));
    });
    ImeDef hinglish = defs.stream().filter(def -> def.id.equals("hinglish")).findFirst().get();
    IIme ime = (IIme) ClassLoaderUtils.newInstance(context.getClassLoader(), hinglish.className);
    ime.initialize(context, hinglish, delegate);
    EditorInfo info = new EditorInfo();
    info.inputType = InputType.TYPE_CLASS_TEXT;
    ime.onActivate(info);
    for (String key : keys) {
      ime.handle(Event.obtainWithKeyData(new KeyData(-10009, KeyData.Intention.DECODE, key)));
    }
    ime.waitForIdleSync();
    idle();
    ime.requestCandidates(20);
    ime.waitForIdleSync();
    idle();
    return texts;
  }

  @Test
  public void importedWordsAreOfferedSkippingCommentsAndEmptyLines() throws Exception {
    byte[] utf8Bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
    String toast = importFile(file(utf8Bom, "# my words\n\nzorbaz\t5\nzorbic\n", UTF_8));
    assertEquals(context.getString(R.string.user_dict_import_done, 2), toast);
    byte[] utf16Bom = {(byte) 0xff, (byte) 0xfe};
    importFile(file(utf16Bom, "# more\nzorvex\t3\n", UTF_16LE));
    List<String> offered = offered("z", "o", "r");
    assertTrue(offered.toString(), offered.containsAll(Arrays.asList("zorbaz", "zorbic", "zorvex")));
  }

  @Test
  public void aFileTheReaderRefusesEndsTheImportWithItsError() throws Exception {
    String failed = context.getString(R.string.user_dict_import_failed);
    assertEquals(failed, importFile(file(new byte[0], "zorbaz\nbad\0word\n", UTF_8)));
    char[] longLine = new char[1100];
    Arrays.fill(longLine, 'a');
    assertEquals(failed, importFile(file(new byte[0], new String(longLine) + "\n", UTF_8)));
    assertTrue(screen.findPreference(context.getString(R.string.pref_key_user_dict_import))
        .isEnabled());
  }

  @Test
  public void exportWritesTheSameTsvAndClearEmptiesTheDictionary() throws Exception {
    byte[] utf16Bom = {(byte) 0xff, (byte) 0xfe};
    String tsv = "# User dictionary\nzorbaz\t5\nzorbic\t1\n";
    importFile(file(utf16Bom, tsv, UTF_16LE));
    click(R.string.pref_key_user_dict_export);
    clickInDialog(R.id.user_dictionary_setting_export_button);
    assertEquals(context.getString(R.string.user_dict_export_done, 2),
        ShadowToast.getTextOfLatestToast());
    File exported = new File(context.getExternalFilesDir(null),
        DictionarySettingsFragment.EXPORT_FILE_NAME);
    byte[] bytes = Files.readAllBytes(exported.toPath());
    assertEquals("\uFEFF" + tsv, new String(bytes, UTF_16LE));

    click(R.string.pref_key_user_dict_clear);
    clickInDialog(R.id.user_dictionary_setting_clear_button);
    assertEquals(context.getString(R.string.user_dict_clear_done),
        ShadowToast.getTextOfLatestToast());
    assertFalse(offered("z", "o", "r").contains("zorbaz"));
  }

  @Test
  public void syncAsksForSignInAndTheAccountScreenGivesAToken() {
    click(R.string.pref_key_user_dict_enable_sync);
    clickInDialog(R.id.user_dictionary_setting_sync_log_in_button);
    Intent signIn = shadowOf(screen.getActivity()).getNextStartedActivity();
    assertEquals(AndroidAccountActivity.class.getName(), signIn.getComponent().getClassName());

    shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
    AndroidAccountActivity accounts =
        Robolectric.buildActivity(AndroidAccountActivity.class, signIn).setup().get();
    AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
    chooser.getListView().performItemClick(null, 0, 0);
    idle();
    assertTrue(accounts.isFinishing());
    screen.onActivityResult(1, shadowOf(accounts).getResultCode(),
        shadowOf(accounts).getResultIntent());
    assertTrue(ExperimentConfig.getInstance(context)
        .getBoolean(R.string.pref_key_user_dict_enable_sync, false));
    click(R.string.pref_key_user_dict_sync_now);
    assertEquals(1, ShadowContentResolver.getStatus(new Account("user@example.com", "com.google"),
        context.getString(R.string.sync_authority)).syncRequests);
  }

  @Test
  public void theSyncBringsNewWordsFromTheUpdateServer() throws Exception {
    File data = new File(getClass().getResource("/new_words/version").toURI()).getParentFile();
    try (LocalUpdateServer server = new LocalUpdateServer(data)) {
      ExperimentConfig.getInstance(context)
          .setString(R.string.pref_key_new_words_server, server.getAddress());
      new SyncAdapter(context).onPerformSync(new Account("user@example.com", "com.google"),
          new Bundle(), context.getString(R.string.sync_authority), null, new SyncResult());
    }
    idle();
    List<String> offered = offered("z", "u", "m");
    assertTrue(offered.toString(), offered.contains("zumbalo"));
  }

  @Test
  public void theSyncUploadsLocalWordsAndDownloadsWordsAddedOnTheServer() throws Exception {
    Account account = new Account("user@example.com", "com.google");
    shadowOf(AccountManager.get(context)).addAccount(account);
    ExperimentConfig.getInstance(context).setBoolean(R.string.pref_key_user_dict_enable_sync, true);
    DictionaryAccessor local = new DictionaryAccessor(context,
        HmmEngineFactoryProvider.getInstance(context), MutableDictionaryType.USER_DICTIONARY);
    local.insertOrUpdate(new Entry(new String[] {"zorbaz"}, new int[] {3}, "zorbaz", 5, true,
        true, 0));
    // A token of no known language (0) stays on the device.
    local.insertOrUpdate(new Entry(new String[] {"zorbic"}, new int[] {0}, "zorbic", 5, true,
        true, 0));
    local.persist();
    try (LocalSyncServer server = new LocalSyncServer()) {
      ExperimentConfig.getInstance(context)
          .setString(R.string.pref_key_user_dict_sync_server, server.getAddress());
      UserDictSyncEngine otherDevice = new UserDictSyncEngine(context, server.getAddress());
      otherDevice.upload(account.name, new UserDictEntryProto[] {
          new UserDictEntryProto(new String[] {"zumbalo"}, new int[] {3}, "zumbalo", 4)}, 0, 1);
      new SyncAdapter(context).onPerformSync(account, new Bundle(),
          context.getString(R.string.sync_authority), null, new SyncResult());
      List<String> onServer = new ArrayList<>();
      for (UserDictEntryProto entry : otherDevice.download(account.name, 0, 100).entries) {
        onServer.add(entry.phrase);
      }
      assertEquals(Arrays.asList("zumbalo", "zorbaz"), onServer);
    }
    idle();
    List<String> offered = offered("z", "u", "m");
    assertTrue(offered.toString(), offered.contains("zumbalo"));
  }

  /**
   * The device's contacts, and its user dictionary with a word's shortcut, as their providers give
   * them.
   */
  public static class FakeContacts extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(uri.getAuthority().equals(ContactsContract.AUTHORITY)
          ? new Object[] {"Zorawar", 1, 3} : new Object[] {"zindagi", "zg", 250, "hi"});
      return cursor;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void aContactsNameBecomesACandidate() throws Exception {
    Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
    click(R.string.pref_key_enable_contacts_dictionary);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    List<String> offered = offered("z", "o", "r");
    assertTrue(offered.toString(), offered.contains("Zorawar"));
  }

  @Test
  public void aUserDictionaryShortcutOffersItsWord() throws Exception {
    Robolectric.buildContentProvider(FakeContacts.class).create(UserDictionary.AUTHORITY);
    click(R.string.pref_key_enable_shortcuts_dictionary);
    List<String> offered = offered("z", "g");
    assertTrue(offered.toString(), offered.contains("zindagi"));
  }

  @Test
  public void wordsTypedInHinglishAreSavedWhenTheKeyboardCloses() throws Exception {
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    session.type("lang zqx enter", false);
    session.service.onDestroy();
    idle();
    String saved = new String(Files.readAllBytes(
        context.getFileStreamPath("hindi_user_dictionary").toPath()), UTF_8);
    assertTrue(saved, saved.startsWith("zqx\t"));
  }
}
