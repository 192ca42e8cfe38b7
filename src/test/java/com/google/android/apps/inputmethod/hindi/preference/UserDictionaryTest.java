/*
 * Drives the dictionary settings screen through Robolectric as a user would: it clicks preferences
 * and dialog buttons and answers the document picker and account chooser with activity results. It
 * then checks toasts, exported files, preference state and the candidates the Hinglish IME offers.
 * Before each test, the setup step resets process-wide singletons, runs paused AsyncTasks inline,
 * switches the needed features on and finds the settings fragment. Sync tests play the system's
 * part by binding the sync adapter service, with local update and sync servers wired in through
 * config strings. Results that arrive later are reached by draining the main looper, and
 * background saves by polling.
 */
package com.google.android.apps.inputmethod.hindi.preference;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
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
import com.google.android.apps.inputmethod.libs.framework.core.FeaturePermissionsManager;
import com.google.android.apps.inputmethod.libs.framework.core.IIme;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.SaveDictionaryTask;
import com.google.android.apps.inputmethod.libs.hmm.sync.UserDictSyncEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.ClassLoaderUtils;
import unnamed.ExperimentConfig;
import unnamed.HmmEngineFactoryProvider;
import unnamed.LocalSyncServer;
import unnamed.LocalUpdateServer;
import unnamed.PermissionsInitializer;
import unnamed.UserDictEntryProto;

/**
 * The dictionary settings screen imports, exports, clears and syncs the words the Hinglish IME
 * offers.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDictionaryTest {
  /**
   * The one account the device is given in signIn, and the account every sync, upload and download
   * in these tests runs for.
   */
  private static final Account ACCOUNT = new Account("user@example.com", "com.google");
  /**
   * Robolectric's application for the current test, handed to every config, activity and engine
   * the tests create.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Found among the settings activity's fragments during setup; if none is attached it stays null
   * and the first click fails with a NullPointerException.
   */
  private DictionarySettingsFragment screen;

  /**
   * Writes a static field by reflection, private ones included, so a singleton can be emptied
   * between tests; a wrong name throws NoSuchFieldException.
   */
  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /**
   * Each test gets a fresh screen, so nothing one test imports, signs in or enables reaches
   * another through the reset singletons.
   */
  @Before
  public void openTheDictionaryScreen() throws Exception {
    // The process-wide singletons start again with this test's application.
    setStatic(FeaturePermissionsManager.class, "sInstance", null);
    setStatic(PermissionsInitializer.class, "installed", false);
    setStatic(SyncService.class, "syncAdapter", null);
    // Paused AsyncTasks run at once on the thread that starts them, so work started from the
    // screen is done before the following idle returns and its toast is shown.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // Both flags are set before the activity is built, so the screen and the IME read them from
    // the start.
    ExperimentConfig.getInstance(context)
        .setBoolean(R.string.pref_key_enable_user_dictionary, true, true);
    ExperimentConfig.getInstance(context).setBoolean("pref_key_english_prediction", true);
    // EXTRA_SHOW_FRAGMENT opens the dictionary fragment directly and EXTRA_NO_HEADERS hides the
    // header list, so that fragment is what the activity shows.
    Intent intent = new Intent(context, SettingsActivity.class)
        .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DictionarySettingsFragment.class.getName())
        .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
    // setup() takes the activity through create, start, post-create, resume and visible, so the
    // fragment is attached before the search below.
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    // Forgets activities launched while starting, so getNextStartedActivity in importFile and
    // signIn sees only what a click started.
    shadowOf(settings).clearNextStartedActivities();
    // If several dictionary fragments were attached, the last one found is kept.
    for (Fragment fragment : settings.getFragmentManager().getFragments()) {
      if (fragment instanceof DictionarySettingsFragment) {
        screen = (DictionarySettingsFragment) fragment;
      }
    }
  }

  /**
   * Runs every task on the paused main looper that is due now; delayed tasks need idleFor with a
   * duration.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Imitates a tap: a two-state preference is toggled first, then its click listener, if it has
   * one, runs, and due main-looper work is drained. A key that names no preference on the screen
   * ends in a NullPointerException.
   */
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

  /**
   * Taps a button inside the dialog shown last; that dialog must be an AlertDialog holding a view
   * with this id, or the cast or the click fails.
   */
  private void clickInDialog(int buttonId) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(buttonId).performClick();
    idle();
  }

  /**
   * Writes the given mark bytes and then the encoded text, so a file can start with a mark, with
   * none, or with one that differs from the charset; UTF_16LE encoding adds no mark of its own.
   */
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
    // The picker is answered with request code 2 and a file URI for the temporary file; signIn
    // answers the account screen with code 1.
    screen.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    idle();
    // The last toast is the import's done or failed message, since the import work has already run
    // inline and been drained.
    return ShadowToast.getTextOfLatestToast();
  }

  /** The candidates the Hinglish IME, created as InputBundle creates it, offers for the keys. */
  private List<String> offered(String... keys) throws Exception {
    // Holds the latest candidate list: textCandidatesUpdated empties it and appendTextCandidates
    // adds each candidate's text.
    List<String> texts = new ArrayList<>();
    // The proxy handles only those two calls and getMetrics; any other method gets false for
    // boolean, an empty string for CharSequence and null otherwise, so a method returning another
    // primitive type would fail on unboxing.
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
    // One builder is reset and filled for each node of the IME list, and its ImeDef is built
    // before the next node is parsed.
    ImeDef.Builder builder = new ImeDef.Builder();
    List<ImeDef> defs = new ArrayList<>();
    SimpleXmlParser parser = SimpleXmlParser.create(context, R.xml.ime_list);
    parser.parse(node -> {
      try {
        builder.reset().parse(node);
      } catch (Exception e) {
        // A parse failure becomes an unchecked error so it fails the test from inside the
        // callback.
        throw new AssertionError(e);
      }
      defs.add(new ImeDef(builder, null, null));
    });
    // get() throws NoSuchElementException if the list has no entry with the id hinglish.
    ImeDef hinglish = defs.stream().filter(def -> def.id.equals("hinglish")).findFirst().get();
    IIme ime = (IIme) ClassLoaderUtils.newInstance(context.getClassLoader(), hinglish.className);
    ime.initialize(context, hinglish, delegate);
    EditorInfo info = new EditorInfo();
    info.inputType = InputType.TYPE_CLASS_TEXT;
    // The IME is activated as if for a plain text field.
    ime.onActivate(info);
    for (String key : keys) {
      // Each string goes in as its own key event with the DECODE intention, in the order given.
      ime.handle(Event.obtainWithKeyData(new KeyData(-10009, KeyData.Intention.DECODE, key)));
    }
    // waitForIdleSync lets the IME finish its own work, and idle then delivers what it posted to
    // the main looper; the same pair follows requestCandidates(20) so the list holds the requested
    // candidates.
    ime.waitForIdleSync();
    idle();
    ime.requestCandidates(20);
    ime.waitForIdleSync();
    idle();
    return texts;
  }

  /**
   * Two imports go into one dictionary: first UTF-8 with a mark, a comment, an empty line and a
   * word without a count, then UTF-16LE. The done toast counts 2 because the comment and blank
   * line are skipped, and typing z, o, r must offer all three words.
   */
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

  /**
   * A NUL inside a word and a line of 1100 characters each fail the whole import with the same
   * message, and the import preference must be enabled again afterwards.
   */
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

  /**
   * The import is UTF-16LE with its mark, and the export must reproduce the comment header and
   * each word with its count exactly, then clear must remove the words from what the IME offers.
   */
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
    // Decoding as UTF_16LE keeps the mark as the first char, so adding U+FEFF to the expected text
    // compares mark and content at once.
    assertEquals("\uFEFF" + tsv, new String(bytes, UTF_16LE));

    click(R.string.pref_key_user_dict_clear);
    clickInDialog(R.id.user_dictionary_setting_clear_button);
    assertEquals(context.getString(R.string.user_dict_clear_done),
        ShadowToast.getTextOfLatestToast());
    // After clearing, typing the same letters no longer offers the imported word.
    assertFalse(offered("z", "o", "r").contains("zorbaz"));
  }

  /** Turns sync on from the screen and signs in with the account the device holds. */
  private AndroidAccountActivity signIn() {
    // Turning sync on opens a dialog whose log-in button starts the account activity checked
    // below.
    click(R.string.pref_key_user_dict_enable_sync);
    clickInDialog(R.id.user_dictionary_setting_sync_log_in_button);
    Intent signIn = shadowOf(screen.getActivity()).getNextStartedActivity();
    assertEquals(AndroidAccountActivity.class.getName(), signIn.getComponent().getClassName());

    // The account is added only after the account activity was requested but before it is built,
    // so its chooser lists it as item 0.
    shadowOf(AccountManager.get(context)).addAccount(ACCOUNT);
    AndroidAccountActivity accounts =
        Robolectric.buildActivity(AndroidAccountActivity.class, signIn).setup().get();
    AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
    // Picks item 0, the only account, in the chooser dialog.
    chooser.getListView().performItemClick(null, 0, 0);
    idle();
    // The account activity's result code and intent are handed to the screen under request code 1,
    // as the screen would receive them.
    screen.onActivityResult(1, shadowOf(accounts).getResultCode(),
        shadowOf(accounts).getResultIntent());
    idle();
    return accounts;
  }

  /**
   * Does the system's part of a sync: binds the service the manifest declares as sync adapter and
   * starts a sync of the keyboard's authority for the account, as SyncManager does.
   */
  private SyncResult systemSync() throws Exception {
    // The service is found by the framework's SyncAdapter action within this package; get(0) takes
    // the first match and throws if the manifest declares none.
    Intent bind = new Intent("android.content.SyncAdapter").setPackage(context.getPackageName());
    String name = context.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name;
    Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), bind)
        .create().get();
    // Completed by onFinished; the wait below gives up with a TimeoutException after 60 seconds.
    CompletableFuture<SyncResult> finished = new CompletableFuture<>();
    // The sync adapter takes a start from the system alone.
    ShadowBinder.setCallingUid(Process.SYSTEM_UID);
    // The binder from onBind is wrapped as ISyncAdapter, so the call goes through the interface
    // the system uses, for the keyboard's authority, the test account and no extras.
    ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(new ISyncContext.Stub() {
      @Override
      public void sendHeartbeat() {}

      @Override
      public void onFinished(SyncResult result) {
        finished.complete(result);
      }
    }, context.getString(R.string.sync_authority), ACCOUNT, new Bundle());
    SyncResult result = finished.get(60, TimeUnit.SECONDS);
    idle();
    return result;
  }

  /**
   * After sign-in the account activity is finishing, and sync is on both in the config and in the
   * switch. Sync now then asks the content resolver for exactly one sync of the keyboard's
   * authority.
   */
  @Test
  public void syncAsksForSignInAndTheAccountScreenGivesAToken() {
    assertTrue(signIn().isFinishing());
    assertTrue(ExperimentConfig.getInstance(context)
        .getBoolean(R.string.pref_key_user_dict_enable_sync, false));
    assertTrue(((TwoStatePreference) screen.findPreference(
        context.getString(R.string.pref_key_user_dict_enable_sync))).isChecked());
    click(R.string.pref_key_user_dict_sync_now);
    assertEquals(1, ShadowContentResolver.getStatus(ACCOUNT,
        context.getString(R.string.sync_authority)).syncRequests);
  }

  @Test
  public void aSystemSyncBringsNewWordsFromTheUpdateServer() throws Exception {
    // The data folder is the parent of the test resource new_words/version, and the local update
    // server's address replaces the configured one while it runs.
    File data = new File(getClass().getResource("/new_words/version").toURI()).getParentFile();
    try (LocalUpdateServer server = new LocalUpdateServer(data)) {
      ExperimentConfig.getInstance(context)
          .setString(R.string.pref_key_new_words_server, server.getAddress());
      // The sync must end with no I/O exceptions while the server is still up; the new word is
      // then offered after the server has closed.
      assertEquals(0, systemSync().stats.numIoExceptions);
    }
    List<String> offered = offered("z", "u", "m");
    assertTrue(offered.toString(), offered.contains("zumbalo"));
  }

  /** The words the sync server keeps for the account. */
  private List<String> wordsOn(LocalSyncServer server) throws Exception {
    List<String> words = new ArrayList<>();
    for (UserDictEntryProto entry : new UserDictSyncEngine(context, server.getAddress())
        .download(ACCOUNT.name, 0, 100).entries) {
      words.add(entry.phrase);
    }
    return words;
  }

  /**
   * zorbaz comes from an import and zumbalo from another device's upload, while zorbic goes in
   * straight through the dictionary. One system sync must leave exactly zumbalo and zorbaz on the
   * server, and a second server that starts empty must still receive zumbalo.
   */
  @Test
  public void aSystemSyncUploadsImportedWordsAndDownloadsWordsAddedOnTheServer() throws Exception {
    importFile(file(new byte[0], "zorbaz\t5\n", UTF_8));
    // A word of no known language (0), as the English typing path learns it, stays on the device.
    DictionaryAccessor local = new DictionaryAccessor(context,
        HmmEngineFactoryProvider.getInstance(context), MutableDictionaryType.USER_DICTIONARY);
    // persist writes the word out before sign-in and sync read the dictionary.
    local.insertOrUpdate("zorbic", 5, true);
    local.persist();
    // Sign-in turns sync on for the account before any server exists; the server address is set
    // afterwards.
    signIn();
    try (LocalSyncServer server = new LocalSyncServer()) {
      ExperimentConfig.getInstance(context)
          .setString(R.string.pref_key_user_dict_sync_server, server.getAddress());
      // Another device of the account added a word.
      new UserDictSyncEngine(context, server.getAddress()).upload(ACCOUNT.name,
          new UserDictEntryProto[] {new UserDictEntryProto(new String[] {"zumbalo"},
              new int[] {HmmEngineFactoryProvider.HINGLISH_LANGUAGE}, "zumbalo", 4)}, 0, 1);
      // The click only requests a sync; systemSync then runs it as the system would.
      click(R.string.pref_key_user_dict_sync_now);
      assertEquals(0, systemSync().stats.numIoExceptions);
      // Exact list and order: the downloaded word first, then the imported one, and zorbic is
      // absent.
      assertEquals(Arrays.asList("zumbalo", "zorbaz"), wordsOn(server));
      // The screen shows when the words were last synced, also once it comes back.
      screen.onResume();
      assertTrue(String.valueOf(((TwoStatePreference) screen.findPreference(context.getString(
          R.string.pref_key_user_dict_enable_sync))).getSummaryOn())
          .startsWith(context.getString(R.string.pref_user_dict_last_updated_at)));
    }
    // The words that came down go up again, like the device's own, to a server that lost them.
    try (LocalSyncServer emptied = new LocalSyncServer()) {
      ExperimentConfig.getInstance(context)
          .setString(R.string.pref_key_user_dict_sync_server, emptied.getAddress());
      // Only the emptied server's contents are checked after this sync, not its result.
      systemSync();
      assertTrue(wordsOn(emptied).contains("zumbalo"));
    }
    List<String> offered = offered("z", "u", "m");
    assertTrue(offered.toString(), offered.contains("zumbalo"));
  }

  /**
   * The device's contacts, and its user dictionary with a word's shortcut, as their providers give
   * them; they hold nothing else.
   */
  public static class FakeContacts extends SyncProvider {
    /**
     * Mutable, so a test can add a name after the provider is built and then announce the change.
     */
    final List<String> names = new ArrayList<>(Arrays.asList("Zorawar Bhattacharjee"));

    /**
     * Any authority but the contacts one gets the single user-dictionary row. Values are placed by
     * position, so the projection asked for needs four columns here and three for a contact row,
     * name first; MatrixCursor throws if the counts differ.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(projection);
      if (!uri.getAuthority().equals(ContactsContract.AUTHORITY)) {
        cursor.addRow(new Object[] {"zindagi", "zg", 250, "hi"});
        return cursor;
      }
      for (String name : names) {
        cursor.addRow(new Object[] {name, 1, 3});
      }
      return cursor;
    }
  }

  /**
   * Turning the switch on requests the permission; answering that request with a denial must leave
   * the switch unticked.
   */
  @Test
  public void aDeniedContactsPermissionUnticksSuggestContactNames() {
    // The keyboard service registers the features that need a permission as it starts.
    PermissionsInitializer.install(context);
    click(R.string.pref_key_enable_contacts_dictionary);
    Activity settings = screen.getActivity();
    ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
    settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    assertFalse(((TwoStatePreference) screen.findPreference(
        context.getString(R.string.pref_key_enable_contacts_dictionary))).isChecked());
  }

  /**
   * With READ_CONTACTS granted and FakeContacts as the contacts provider, a minute after the
   * switch turns on one contact is counted. Typing zor in an en_IN text field must then offer the
   * full name.
   */
  @Test
  public void aContactsNameIsOfferedWhileTyping() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
    click(R.string.pref_key_enable_contacts_dictionary);
    ImeDriver.Session session = new ImeDriver.Session("text", "en_IN");
    // The contacts are read a minute after the setting turns on.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    assertEquals(1, ExperimentConfig.getInstance(context).getInt("user_contacts_count", 0));
    session.type("zor", false);
    assertTrue(session.candidates().toString(),
        session.candidates().contains("Zorawar Bhattacharjee"));
  }

  /**
   * The first read after a minute counts one contact. A change notified afterwards is read only
   * once thirty more minutes have passed: the count is still 1 at 29 minutes and 2 at 30.
   */
  @Test
  public void aChangeOfTheContactsIsReadAgainAfterHalfAnHourOnceThereAreContacts() {
    FakeContacts contacts = Robolectric.buildContentProvider(FakeContacts.class)
        .create(ContactsContract.AUTHORITY).get();
    click(R.string.pref_key_enable_contacts_dictionary);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    contacts.names.add("Zoya Khan");
    // The change is announced on the contacts content URI, where an observer of contacts would
    // receive it.
    context.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
    assertEquals(1, ExperimentConfig.getInstance(context).getInt("user_contacts_count", 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    assertEquals(2, ExperimentConfig.getInstance(context).getInt("user_contacts_count", 0));
  }

  /**
   * FakeContacts under the user dictionary authority returns zindagi with the shortcut zg, so with
   * shortcuts on, typing z then g must offer zindagi.
   */
  @Test
  public void aUserDictionaryShortcutOffersItsWord() throws Exception {
    Robolectric.buildContentProvider(FakeContacts.class).create(UserDictionary.AUTHORITY);
    click(R.string.pref_key_enable_shortcuts_dictionary);
    List<String> offered = offered("z", "g");
    assertTrue(offered.toString(), offered.contains("zindagi"));
  }

  /**
   * Destroying the service starts the save. The loop below waits at most 100 rounds of 20 ms,
   * about two seconds, for SaveDictionaryTask to have no running tasks, and the saved file must
   * then start with zqx and a tab.
   */
  @Test
  public void wordsTypedInHinglishAreSavedWhenTheKeyboardCloses() throws Exception {
    ImeDriver.Session session = new ImeDriver.Session("text", "hi");
    session.type("lang zqx enter", false);
    session.service.onDestroy();
    // The save runs in the background.
    for (int i = 0; i < 100 && !SaveDictionaryTask.sRunningTasks.isEmpty(); i++) {
      Thread.sleep(20);
      idle();
    }
    String saved = new String(Files.readAllBytes(
        context.getFileStreamPath("hindi_user_dictionary").toPath()), UTF_8);
    assertTrue(saved, saved.startsWith("zqx\t"));
  }
}
