/*
 * Runs the theme picker screen: it fills a grid with theme items, stores the user's choice in
 * preferences and shows a scaled keyboard preview of the chosen theme. onCreate validates the
 * stored theme name, then loadThemes builds the list from a create-theme entry followed by user,
 * system and built-in themes. ThemeSelector calls back into this activity for selection,
 * key-border changes, the theme builder and finishing, and the preview generator calls
 * onPreviewReady when a background render completes. When the builder or editor returns OK, the
 * stored name is updated, a reload event is broadcast and the grid is rebuilt.
 */
package com.google.android.apps.inputmethod.libs.theme.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.apps.inputmethod.libs.theme.builder.ThemeBuilderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.PreviewKeyboard;
import unnamed.ThemePreviewListener;
import unnamed.PreviewTask;
import unnamed.CancellablePreviewTask;
import unnamed.ThemePreviewGenerator;
import unnamed.ThemeSpec;
import unnamed.ThemeMetricsType;
import unnamed.ThemePackage;
import unnamed.ThemeUtils;
import unnamed.ThemeMetricsInfo;
import unnamed.ThemePreviewSpec;
import unnamed.UserThemeClickListener;
import unnamed.ThemeItem;
import unnamed.ThemeAdapter;
import unnamed.LocalizedName;
import unnamed.ThemeMetadata;
import unnamed.AccessibilityHelper;
import unnamed.LogLevels;
import unnamed.ThemeEntryHelper;
import unnamed.TaskExecutors;
import unnamed.MetricsLogger;
import unnamed.ExperimentConfig;
import unnamed.SystemThemeFileUtils;
import unnamed.ThemeReloadEvent;
import unnamed.BroadcastEvent;
import unnamed.EventBroadcaster;
import unnamed.ContextUtils;
import unnamed.ClassLogger;
import unnamed.LogHelper;

public class ThemeSelectorActivity extends Activity implements ThemeSelector.EventListener, ThemePreviewListener {
	private static final ClassLogger logger = ClassLogger.forClassName("com/google/android/apps/inputmethod/libs/theme/preference/ThemeSelectorActivity");
	
    private ThemeSelector themeView;
    private ThemeAdapter themeAdapter;
    /**
     * Set by applyThemePreview and cleared in onPreviewReady, so a non-null value is a render that
     * can still be cancelled.
     */
    private PreviewTask previewTask;
    /**
     * Set on back or finishThemeSelector; onPause reads it and resets it, which separates leaving
     * the screen from merely being covered.
     */
    private boolean finishRequested;
    /**
     * Value of the "entry" intent extra, 0 when absent; onPause compares it with 4.
     */
    private int entryPoint;
    private AccessibilityHelper announcer;

    @Override
    public final void onPreviewReady(final Drawable backgroundDrawable) {
        // Cleared first so a later applyThemePreview does not cancel a task that has already
        // finished.
        this.previewTask = null;
        this.themeView.showPreview(backgroundDrawable);
    }
    @Override
    public final void onThemeSelected(final int position) {
        final ThemeSpec theme = this.themeAdapter.getTheme(position);
        // A position that carries no theme is ignored.
        if (theme == null) {
            return;
        }
        // Metrics and the preference write happen only when the choice differs from the current
        // theme; the preview is applied either way.
        if (!theme.equals(ThemeSpec.current(this))) {
            final ThemeMetricsInfo themeInfo = ThemeMetricsInfo.create(this, theme);
            MetricsLogger.getInstance().logMetrics(ThemeMetricsType.SELECTED, themeInfo);

            // Remember the theme only if the user explicitly selects a theme.
            ExperimentConfig.getInstance(this).putString(R.string.pref_key_theme_name, theme.name);
        }
        applyThemePreview(theme);
    }
    @Override
    public final void launchThemeBuilder() {
        MetricsLogger.getInstance().logMetrics(ThemeMetricsType.BUILDER_ACTIVITY_CREATED);
        final Intent intent = new Intent(this, ThemeBuilderActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // Request code 1 routes the result to handleThemeBuilderResult in onActivityResult.
        startActivityForResult(intent, 1);
    }
    @Override
    public final void onKeyBorderOptionChanged(final boolean enabled, final boolean checkThemePreview) {
    	
        MetricsLogger.getInstance().logMetrics(ThemeMetricsType.KEY_BORDER_OPTION_CHANGED, enabled);
        ExperimentConfig.getInstance(this).putBoolean(R.string.pref_key_show_key_border, enabled);
        // Lets the caller store the border option without regenerating the preview of the current
        // theme.
        if (checkThemePreview) {
            applyThemePreview(ThemeSpec.current(this));
        }
    }
    @Override
    public final void finishThemeSelector() {
        // Lets onPause tell an explicit exit apart from the screen being covered.
        this.finishRequested = true;
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 and 2 go to the builder and editor handlers; any other code is left to the
        // superclass.
        if ((requestCode == 1) || (requestCode == 2)) {
            // A cancelled child changes nothing, but the grid check is restored to the stored
            // theme.
            if (resultCode == RESULT_CANCELED) {
                updateSelectedItem();
                return;
            } else if (resultCode != RESULT_OK) {
                // Any result other than OK or CANCELED is dropped without reloading.
                return;
            }

            if (requestCode == 1) {
                handleThemeBuilderResult(data);
            } else {
                handleThemeEditorResult(data);
            }

            // Reload themes.
            ensureThemeSelected();
            
            // Order after an OK result: the stored name is validated, a reload event is broadcast,
            // then the grid is rebuilt and the current theme checked again.
            final Context ctx = ContextUtils.getStorageContext(getApplicationContext());
            final BroadcastEvent[] events = { new ThemeReloadEvent(1) };
            EventBroadcaster.broadcast(events, ctx);
            
            // Reads the theme files again so created, edited or deleted user themes show up.
            loadThemes();
            updateSelectedItem();
        }
    }
    @Override
    public final void onBackPressed() {
        this.finishRequested = true;
        super.onBackPressed();
    }
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_theme_selector_activity);
        
        this.themeAdapter = new ThemeAdapter(this);
        this.announcer = AccessibilityHelper.getInstance(this);
        this.themeView = new ThemeSelector(
                findViewById(R.id.preference_themes_selector_inner), this, this.themeAdapter);

        // Logged only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            MetricsLogger.getInstance().logMetrics(ThemeMetricsType.SELECTOR_ACTIVITY_CREATED);
        }

        // Validated before the grid is filled, so an invalid stored name is removed before any
        // item is matched against it.
        ensureThemeSelected();
        loadThemes();

        this.entryPoint = getIntent().getIntExtra("entry", 0);
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
    @Override
    public final void onPause() {
        super.onPause();

        // ThemeEntryHelper is notified only when the screen is finishing and was opened with entry
        // point 4.
        if (this.finishRequested && (this.entryPoint == 4)) {
            ThemeEntryHelper.onEntryFinished();
        }
        // Reset so the next pause starts from false unless another exit sets it.
        this.finishRequested = false;
        
        String text = getTitleText();
        this.announcer.announce(getString(R.string.a11y_activity_closed, text));
    }
    @Override
    public final void onResume() {
        super.onResume();
        
        // Rechecks the grid on every resume, since the stored theme may have changed while paused.
        updateSelectedItem();

        // Notify screen reader.
        String text = getTitleText();
        this.announcer.announce(getString(R.string.a11y_activity_created, text));
    }
	private String getTitleText() {
        return getString(R.string.pref_title_themes);
	}
	
	/**
	 * Reads the deleted file name from the editor result; when it is empty only a log line is
	 * written. A deleted name without a new name is handled as a deletion, and a deleted name with
	 * a new name as an edit that moves the stored selection.
	 */
	private void handleThemeEditorResult(final Intent data) {
        final String deletedThemeConfigFileName = data.getStringExtra(
                "intent_extra_key_deleted_theme_file_name");
        if (TextUtils.isEmpty(deletedThemeConfigFileName)) {
        	LogHelper.logMessage(LogLevels.DEFAULT, "Deleted theme file name is empty",
        			"com/google/android/apps/inputmethod/libs/theme/preference/ThemeSelectorActivity",
        			"handleThemeEditorResult", '\u0172', "ThemeSelectorActivity.java", logger);
        } else {
            final String newThemeConfigFileName = data.getStringExtra(
                    "intent_extra_key_new_theme_file_name");
            if (TextUtils.isEmpty(newThemeConfigFileName)) {
                handleDeleteTheme(deletedThemeConfigFileName);
            } else {
                handleEditTheme(deletedThemeConfigFileName, newThemeConfigFileName);
            }
        }
    }
	
    /**
     * Logs creation, then makes the new user theme the stored selection and logs it as selected;
     * an empty file name is only logged and leaves the preference untouched.
     */
    private void handleThemeBuilderResult(final Intent data) {
        MetricsLogger.getInstance().logMetrics(ThemeMetricsType.CREATED);
        final String newThemeConfigFileName = data.getStringExtra(
                "intent_extra_key_new_theme_file_name");
        if (TextUtils.isEmpty(newThemeConfigFileName)) {
        	LogHelper.logMessage(LogLevels.DEFAULT, "New theme file name is empty",
        			"com/google/android/apps/inputmethod/libs/theme/preference/ThemeSelectorActivity",
        			"handleThemeBuilderResult", '\u0161', "ThemeSelectorActivity.java", logger);
        } else {
            // Remember the theme only if the user explicitly created a theme.
            final ThemeSpec theme = ThemeUtils.fromUserThemeFileName(newThemeConfigFileName);
            final ThemeMetricsInfo themeInfo = ThemeMetricsInfo.create(this, theme);
            MetricsLogger.getInstance().logMetrics(ThemeMetricsType.SELECTED, themeInfo);
            ExperimentConfig.getInstance(this).putString(R.string.pref_key_theme_name, theme.name);
            
        }
    }
    
    /**
     * Clears the stored theme when it is a user theme whose name ends with the deleted file name;
     * a selection of any other theme is kept.
     */
    private void handleDeleteTheme(String deleteConfigFileName) {
        // The caller has already checked the file name, so this is not expected to happen.
        if (TextUtils.isEmpty(deleteConfigFileName)) {
        	LogHelper.logMessage(LogLevels.DEFAULT, "Deleted theme file name is empty",
        			"com/google/android/apps/inputmethod/libs/theme/preference/ThemeSelectorActivity",
        			"handleDeleteTheme", '\u0180', "ThemeSelectorActivity.java", logger);
        	
        }
        // The deletion metric is logged whether or not the deleted theme was the selected one.
        MetricsLogger.getInstance().logMetrics(ThemeMetricsType.DELETED);
        final ExperimentConfig prefs = ExperimentConfig.getInstance(this);
        final String selectedConfigFileName = prefs.getString(R.string.pref_key_theme_name);
        if (ThemeUtils.isUserThemeName(selectedConfigFileName) && selectedConfigFileName.endsWith(deleteConfigFileName)) {
            // The current theme was deleted, so reset to the default theme.
            prefs.remove(R.string.pref_key_theme_name);
        }
    }
    /**
     * Moves the stored selection to the new file's theme name, but only when the old file's theme
     * was the one selected; otherwise the preference stays as it is.
     */
    private void handleEditTheme(String oldConfigFileName, String newConfigFileName) {
        // The caller has already checked the file names, so this is not expected to happen.
        if (TextUtils.isEmpty(oldConfigFileName)) {
        	LogHelper.logMessage(LogLevels.DEFAULT, "Deleted theme file name is empty",
        			"com/google/android/apps/inputmethod/libs/theme/preference/ThemeSelectorActivity",
        			"handleEditTheme", '\u0192', "ThemeSelectorActivity.java", logger);
        }
        if (TextUtils.isEmpty(newConfigFileName)) {
        	LogHelper.logMessage(LogLevels.DEFAULT, "New theme file name is empty",
        			"com/google/android/apps/inputmethod/libs/theme/preference/ThemeSelectorActivity",
        			"handleEditTheme", '\u0195', "ThemeSelectorActivity.java", logger);
        }
        MetricsLogger.getInstance().logMetrics(ThemeMetricsType.EDITED);
        final String selectedConfigFileName = ExperimentConfig.getInstance(this).getString(R.string.pref_key_theme_name);
        // Same suffix test as in handleDeleteTheme, applied to the old file name.
        if (ThemeUtils.isUserThemeName(selectedConfigFileName) && selectedConfigFileName.endsWith(oldConfigFileName)) {
            // Remember the theme only if the user explicitly edited a theme.
            final String newThemeName = ThemeUtils.userThemeName(newConfigFileName);
            ExperimentConfig.getInstance(this).putString(R.string.pref_key_theme_name, newThemeName);
        }
    }
    
    /**
     * Called before themes are loaded and after each OK child result, so later reads see either a
     * name isValidThemeName accepts or no name.
     */
    private void ensureThemeSelected() {
        final ExperimentConfig prefs = ExperimentConfig.getInstance(this);
        final String currentThemeName = prefs.getString(R.string.pref_key_theme_name);
        if (!ThemeUtils.isValidThemeName(this, currentThemeName)) {
            // The selected theme name is invalid. Reset to default theme.
            prefs.remove(R.string.pref_key_theme_name);
        }
    }
    /**
     * Rebuilds the whole item list on each call: the create-theme entry first, then user themes,
     * system themes and built-in themes. The new list replaces the adapter's items, and setting
     * the adapter on the grid again makes the view reload from it.
     */
    private void loadThemes() {
        // Load the preference theme values.
        final List<ThemeItem> themeItems = new ArrayList<ThemeItem>();
        final String makeThemeText = getString(R.string.pref_make_theme);
        // Takes position 0 and has no theme and no click listener.
        themeItems.add(new ThemeItem(
                R.layout.preference_theme_selector_add_item, null, null, makeThemeText, false));

        final File[] files = ThemeUtils.getUserThemeFiles(this);
        final List<File> userThemeConfigFiles = sortFilesReversed(files);
        for (final File themeFile : userThemeConfigFiles) {
            final ThemeSpec theme = ThemeUtils.fromUserThemeFileName(themeFile.getName());
            // User themes get a click listener, which also makes addThemeItem pick the user item
            // layout.
            final UserThemeClickListener clickListener = new UserThemeClickListener(this, themeFile);
            addThemeItem(this, theme, clickListener, themeItems);
        }

        final File themeDirectory = SystemThemeFileUtils.getThemeDirectory();
        File[] systemFiles;
        // A missing directory, or one listFiles cannot read and returns null for, yields the empty
        // array, so no system themes are added.
        if (themeDirectory == null) {
            systemFiles = SystemThemeFileUtils.EMPTY_FILES;
        } else {
            themeDirectory.getAbsolutePath();
            systemFiles = themeDirectory.listFiles();
            if (systemFiles == null) {
                LogHelper.logFormatted(SystemThemeFileUtils.logger.atError(), "Cannot read a directory: %s",
                        themeDirectory.getAbsolutePath(),
                        "com/google/android/libraries/inputmethod/theme/SystemThemeFileUtils", "getThemeFiles", ')',
                        "SystemThemeFileUtils.java");
                systemFiles = SystemThemeFileUtils.EMPTY_FILES;
            }
        }
        final List<File> systemThemeFiles = sortFilesReversed(systemFiles);
        for (final File themeFile : systemThemeFiles) {
        	final ThemeSpec theme = ThemeUtils.fromSystemThemeFileName(themeFile.getName());
            addThemeItem(this, theme, null, themeItems);
        }

        final Resources res = getResources();
        // Built-in names keep their resource array order and are not sorted.
        final String[] buildinThemeNames = res.getStringArray(R.array.preference_theme_builtin_theme_names);
        final List<ThemeSpec> buildinThemes = new ArrayList<ThemeSpec>();
        for (final String buildinThemeName : buildinThemeNames) {
            buildinThemes.add(new ThemeSpec(buildinThemeName));
        }
        for (final ThemeSpec theme : buildinThemes) {
            addThemeItem(this, theme, null, themeItems);
        }

        final ThemeAdapter adapter = this.themeView.adapter;
        adapter.items = themeItems;
        this.themeView.gridView.setAdapter(adapter);
    }
    /**
     * Sorts a copy in reverse File order, which compares abstract path names, so files a, b, c
     * come out as c, b, a; the input array is not reordered.
     */
    private static List<File> sortFilesReversed(final File[] files) {
        final List<File> fileList = new ArrayList<File>(Arrays.asList(files));
        Collections.sort(fileList, Collections.reverseOrder());
        return fileList;
    }
    private static void addThemeItem(
            final Context context, final ThemeSpec theme,
            final View.OnClickListener clickListener, final List<ThemeItem> themeItems) {
        // Themes that fail to load produce no item and are skipped without a log.
        final ThemePackage newTheme = ThemeUtils.loadTheme(context, theme);
        if (newTheme == null) {
            return;
        }
        final ThemeMetadata themeMetadata = newTheme.getMetadata();
        final Locale screenLocale = context.getResources().getConfiguration().locale;
        String displayName = null;
        int localeMatching = 0;
        // An exact locale match wins at once; otherwise partial matches score 1 for language, 2
        // with country and 3 with variant. Example: for screen locale de-CH, entry de scores 1 and
        // entry de-CH-1996 scores 2, so the second name is used.
        for (final LocalizedName localeString : themeMetadata.localizedNames) {
            final Locale candidateLocale = Locale.forLanguageTag(localeString.languageTag);
            if (candidateLocale.equals(screenLocale)) {
                displayName = localeString.text;
                break;
            }
            if (candidateLocale.getLanguage().equals(screenLocale.getLanguage())) {
                int score = 1;
                if (candidateLocale.getCountry().equals(screenLocale.getCountry())) {
                    score++;
                    if (candidateLocale.getVariant().equals(screenLocale.getVariant())) {
                        score++;
                    }
                }
                // Strict greater-than keeps the earlier entry when scores tie.
                if (score > localeMatching) {
                    displayName = localeString.text;
                    localeMatching = score;
                }
            }
        }
        // Without any localized match the metadata name is used.
        if (displayName == null) {
            displayName = themeMetadata.name;
        }
        final boolean isDarkTheme = themeMetadata.isDark;
        // A click listener marks a user theme, which gets its own item layout.
        final int layoutId = (clickListener == null)
                ? R.layout.preference_theme_selector_item
                : R.layout.preference_theme_selector_user_item;
        themeItems.add(new ThemeItem(layoutId, theme, clickListener, displayName, isDarkTheme));
    }
    

    /**
     * Cancels any pending render, shows a placeholder at once, and starts a background render
     * whose result arrives in onPreviewReady.
     */
    private void applyThemePreview(final ThemeSpec theme) {
        if (this.previewTask != null) {
            ((CancellablePreviewTask) this.previewTask).cancel();
            this.previewTask = null;
        }

        final ThemePreviewSpec previewCallback = new ThemePreviewSpec(this, theme, false);
        // Half scale: for example, a keyboard 1080 wide gives a placeholder 540 pixels wide.
        final float previewScaleFactor = 0.5F;
        final ThemePreviewGenerator task = new ThemePreviewGenerator(this, previewCallback, PreviewKeyboard.DEFAULT, previewScaleFactor);

        // Until the preview is ready, show a transparent placeholder of the preview size
        // over the keyboard background.
        final Drawable[] layers = new Drawable[2];
        final RectShape placeholderShape = new RectShape();
        final ShapeDrawable placeholder = new ShapeDrawable(placeholderShape);
        placeholder.setIntrinsicWidth((int) (task.keyboardWidth * task.scale));
        placeholder.setIntrinsicHeight((int) (task.keyboardHeight * task.scale));
        // Alpha and color 0 keep the placeholder invisible; it only gives the layered drawable its
        // size.
        placeholder.setAlpha(0);
        placeholder.getPaint().setColor(0);
        layers[0] = placeholder;
        final View keyboardView = LayoutInflater.from(task.context).inflate(R.fraction.theme_preview_keyboard_frame, null, false);
        Drawable background = keyboardView.getBackground();
        // The frame's background is detached from the inflated view and used as the second layer;
        // a plain rectangle is used when the frame has none.
        keyboardView.setBackground(null);
        if (background == null) {
            final RectShape backgroundShape = new RectShape();
            background = new ShapeDrawable(backgroundShape);
        }
        layers[1] = background;
        this.themeView.showPreview(new LayerDrawable(layers));

		// The returned task is kept so the next call can cancel it, and this activity receives the
		// finished preview.
		this.previewTask = task.generate(
                ThemePreviewGenerator.getPreviewWidth(this),
                ThemePreviewGenerator.getPreviewHeight(this),
                ThemePreviewGenerator.getPreviewPadding(this),
                TaskExecutors.BACKGROUND,
                ThemeSelectorActivity.this);
    }
    /**
     * Searches linearly for the first item whose theme equals the stored theme. When one is found,
     * it is checked in the grid and selected; otherwise the preview image is hidden and cleared.
     */
    private void updateSelectedItem() {
        final ThemeSpec currentTheme = ThemeSpec.current(this);
        // Find the index of the current theme.
        int currentItemIndex = -1;
        for (int i = 0; i < this.themeAdapter.getCount(); i++) {
            if (currentTheme.equals(this.themeAdapter.getTheme(i))) {
                currentItemIndex = i;
                break;
            }
        }
        if (currentItemIndex >= 0) {
            this.themeView.gridView.setItemChecked(currentItemIndex, true);
            this.themeView.selectTheme(currentItemIndex);
        } else {
            this.themeView.previewImage.setVisibility(View.INVISIBLE);
            this.themeView.setPreviewImage(null);
        }
    }
}
