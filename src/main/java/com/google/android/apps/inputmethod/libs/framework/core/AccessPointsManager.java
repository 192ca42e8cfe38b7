/*
 * Manages the keyboard's access points: which feature ids exist and in what order, which are
 * enabled, which one is active, and how the bar, panel and toggle soft key show them. The
 * constructor loads ids from saved preferences or bundled resources. Callers then register
 * AccessPointInfo objects with addAccessPoint, and selection, launch and close calls route through
 * the registered feature handlers. The viewHelper holds the shared view state (isOpen, bar, panel,
 * animator), which updateSoftKey and showAccessPoints read and change. A separate one-tap mode,
 * chosen by the provider and a preference, takes that access point off the bar and puts it on the
 * toggle key.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Printer;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsPanel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.AccessPointsAnimationController;
import unnamed.AccessPointsHideAnimatorListener;
import unnamed.AccessPointsFadeUpdateListener;
import unnamed.AccessPointsShowAnimatorListener;
import unnamed.AccessPointsPairUpdateListener;
import unnamed.AccessPointsAnimatorSetListener;
import unnamed.AccessPointsViewListener;
import unnamed.AccessPointsFeatureHandler;
import unnamed.SoftKeyXmlHandler;
import unnamed.EditorInfoUtils;
import unnamed.DeviceUtils;
import unnamed.InputMethodHelper;
import unnamed.Logger;
import unnamed.MetricsFactory;
import unnamed.ExperimentConfig;
import unnamed.FeatureFlags;
import unnamed.ClassLoaderUtils;
import unnamed.AccessPointInfo;
import unnamed.AccessPointBuilder;
import unnamed.AccessPointRegistry;
import unnamed.KeyboardDefinitionLoader;
import unnamed.ArrayMap;

public final class AccessPointsManager
  implements IDumpable, SharedPreferences.OnSharedPreferenceChangeListener
{
  public static final long FIVE_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(5L);
  public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);
  public static final long ONE_WEEK_MILLIS = TimeUnit.DAYS.toMillis(7L);
  /**
   * Same span as ONE_WEEK_MILLIS, seven days.
   */
  public static final long DEFAULT_EXPIRY_MILLIS = ONE_WEEK_MILLIS;
  public static final int KEY_LAST_SHOWN_TIME = R.string.pref_key_access_points_last_notify_time;
  public static final int KEY_FAILURE_COUNT = R.string.pref_key_access_points_consecutive_failure_count;
  public static final int KEY_ENABLED_STATE = R.string.pref_key_access_points_enabled_state;
  private static final int KEY_ACCESS_POINT_IDS = R.string.pref_key_access_points_ids;
  public static final int DEFAULT_ACCESS_POINT_RES = 2131821194;
  /**
   * Feature handlers are tried in HashSet order, so when several could handle an id, which one
   * wins is not defined.
   */
  public final AccessPointBuilder accessPointState;
  public final String oneTapId;
  private Set<IAccessPointFeatureHandler> featureHandlers;
  public AccessPointsViewHelper viewHelper;
  public final Context appContext;
  /**
   * Display order of the access points; showAccessPoints walks this list, so the bar and panel
   * follow it.
   */
  public List<String> accessPointIds = new ArrayList();
  /**
   * The usual subset of accessPointIds, plus oneTapId once addAccessPoint registers it. Every
   * select, launch and close call first checks membership here.
   */
  public Set<String> enabledAccessPointIds = new HashSet();
  private List<AccessPointInfo> enabledAccessPoints = new ArrayList();
  /**
   * Ids the user has selected and the bar marks as shown; showAccessPoints reapplies them after
   * every rebuild.
   */
  public Set<String> shownAccessPointIds = new HashSet();
  public final ArrayMap<String, AccessPointInfo> accessPointsById = new ArrayMap();
  /**
   * The selectable access point now active, or null. It drives the close-button choice in
   * updateSoftKey.
   */
  public AccessPointInfo currentAccessPoint;
  public boolean oneTapSearchEnabled;
  public ExperimentConfig settings;
  public boolean inputViewShown;
  /**
   * Set by launchFromEvent before the handlers run. A later selectAccessPoint for any id other
   * than oneTapId hides the bar and clears it.
   */
  public boolean pendingLaunch;
  public boolean pendingClose;
  public IAccessPointOneTapFeatureProvider oneTapFeatureProvider;
  public InputConnectionProvider inputConnectionProvider;
  public final Delegate delegate;
  public final IMetrics metrics;
  /**
   * Parsed once from xmlResId and then reused; updateSoftKey parses only while this is null.
   */
  public SparseArray<SoftKeyDef> softKeyDefs;
  public int xmlResId;
  public View keyboardView;
  /** The access points defined in the app's resources (loaded by the service). */
  public final AccessPointRegistry accessPointRegistry = new AccessPointRegistry();
  
  public AccessPointsManager(Context context, Delegate delegate, IAccessPointOneTapFeatureProvider oneTapFeatureProvider)
  {
    this(context, delegate, MetricsFactory.getMetrics(), oneTapFeatureProvider, ExperimentConfig.getInstance(context));
  }
  
  private AccessPointsManager(Context context, Delegate delegate, IMetrics metrics, IAccessPointOneTapFeatureProvider oneTapFeatureProvider, ExperimentConfig settings)
  {
    this.accessPointState = new AccessPointBuilder();
    this.featureHandlers = new HashSet();
    appContext = context;
    this.delegate = delegate;
    this.metrics = metrics;
    this.oneTapFeatureProvider = oneTapFeatureProvider;
    viewHelper = new AccessPointsViewHelper(appContext, new AccessPointsViewListener(this));
    // At this point enabledAccessPointIds is still empty, so isOneTapSearchAvailable returns false
    // and one-tap search starts disabled. addAccessPoint and the preference listener recompute it
    // later.
    updateOneTapSearch();
    this.settings = settings;
    this.settings.registerListener(this);
    // On first run, recordFailure(0) seeds a zero failure count and the current time as the
    // last-shown time.
    if (!this.settings.hasKey(KEY_LAST_SHOWN_TIME)) {
      recordFailure(0);
    }
    oneTapId = appContext.getString(R.string.access_point_id_ime_enter_transliteration_input_mode);
    featureHandlers.add(new AccessPointsFeatureHandler(this));
    loadAccessPointIds(R.array.access_point_ids);
  }
  
  /**
   * Both lists are rebuilt from scratch. Every loaded id starts out enabled, and the enabled state
   * itself is not persisted. The bundled array is always read from R.array.access_point_ids,
   * whatever arrayResId holds.
   */
  private final void loadAccessPointIds(int arrayResId)
  {
    accessPointIds.clear();
    enabledAccessPointIds.clear();
    int count;
    int j;
    // Saved ids are a ';'-separated list; without one the bundled defaults are used.
    if (settings.hasKey(KEY_ACCESS_POINT_IDS))
    {
      // Split drops trailing empty strings, and the isEmpty check skips inner ones. For example
      // "a;;b;" yields a and b.
      String[] savedIds = settings.getString(KEY_ACCESS_POINT_IDS, "").split(";");
      count = savedIds.length;
      j = 0;
      while (j < count)
      {
        String id = savedIds[j];
        if (!TextUtils.isEmpty(id))
        {
          accessPointIds.add(id);
          enabledAccessPointIds.add(id);
        }
        j += 1;
      }
      // The bundled array is not read once any saved list exists, even an empty one.
      return;
    }
    TypedArray typedArray = null;
    try
    {
      typedArray = appContext.getResources().obtainTypedArray(R.array.access_point_ids);
      count = typedArray.length();
      j = 0;
      while (j < count)
      {
        String id = typedArray.getString(j);
        accessPointIds.add(id);
        enabledAccessPointIds.add(id);
        j += 1;
      }
    }
    finally
    {
      if (typedArray != null) {
        // TypedArray must be recycled even when reading fails, hence the finally block.
        typedArray.recycle();
      }
    }
  }
  
  public final void persistAccessPointIds()
  {
    // Every id is followed by ';', so ["a","b"] is stored as "a;b;". loadAccessPointIds reads that
    // form back.
    StringBuilder joinedIds = new StringBuilder();
    Iterator<String> idIterator = accessPointIds.iterator();
    while (idIterator.hasNext()) {
      joinedIds.append(idIterator.next()).append(";");
    }
    SharedPreferences.Editor editor;
    // The editor is built under the settings lock, but apply runs outside it.
    synchronized (settings)
    {
      editor = settings.edit();
      ExperimentConfig.putString(editor, settings.preferences.getString(KEY_ACCESS_POINT_IDS), joinedIds.toString());
    }
    editor.apply();
  }
  
  /**
   * Stores the count and stamps KEY_LAST_SHOWN_TIME with the current time, so each call also
   * resets the timestamp.
   */
  public final void recordFailure(int failureCount)
  {
    settings.setInt(KEY_FAILURE_COUNT, failureCount, false);
    settings.setLong(KEY_LAST_SHOWN_TIME, System.currentTimeMillis());
    metrics.logMetrics(96, failureCount);
  }
  
  public final void addFeatureHandler(IAccessPointFeatureHandler featureHandler)
  {
    featureHandlers.add(featureHandler);
  }
  
  /**
   * Any task the helper queued runs before the new input view is attached.
   */
  public final void setInputView(InputView inputView)
  {
    viewHelper.runPendingTask();
    viewHelper.inputView = inputView;
  }
  
  public final void updateOneTapSearch()
  {
    // Needs both the provider's access point to be registered and enabled and the preference to be
    // on. The animator then switches to the two-step combined animation.
    oneTapSearchEnabled = (isOneTapSearchAvailable()) && (ExperimentConfig.getInstance(appContext).getBoolean(R.string.pref_key_access_points_one_tap_search_enabled, false));
    viewHelper.accessPointAnimator.useCombinedAnimation = oneTapSearchEnabled;
    updateSoftKey();
  }
  
  /**
   * Picks which definition the host soft key shows. Null clears it whenever the keyboard view is
   * missing, access points can't be shown, or no definitions loaded.
   */
  public final void updateSoftKey()
  {
    int rtl = 1;
    if ((keyboardView != null) && (canShowAccessPoints()))
    {
      if ((xmlResId != 0) && (softKeyDefs == null))
      {
        SimpleXmlParser parser = SimpleXmlParser.create(appContext, xmlResId);
        KeyboardDefinitionLoader definitionLoader = new KeyboardDefinitionLoader();
        try
        {
          parser.parse(new SoftKeyXmlHandler(definitionLoader));
        }
        catch (XmlPullParserException|IOException e)
        {
          // A parse failure is only logged. softKeyDefs then takes whatever the loader holds, and
          // a null result clears the key below.
          Logger.error(e, "Failed to load %s", ClassLoaderUtils.getResourceName(appContext, xmlResId));
        }
        finally
        {
          parser.close();
        }
        softKeyDefs = definitionLoader.getDefinition().softKeyDefs;
      }
      if (softKeyDefs == null)
      {
        viewHelper.updateSoftKey(null);
        return;
      }
      if (keyboardView.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
        rtl = 0;
      }
      // A close button while a feature is active or the one-tap panel is open, otherwise an open button.
      int softKeyId;
      // Example: one-tap search off, bar closed, a feature active, LTR layout. The first branch
      // matches and gives the left-pointing close button.
      if (((oneTapSearchEnabled) && (viewHelper.isOpen)) || ((!viewHelper.isOpen) && (currentAccessPoint != null))) {
        softKeyId = rtl != 0 ? R.id.access_point_bar_close_button_rtl : R.id.access_point_bar_left_pointing_close_button;
      } else if (viewHelper.isOpen) {
        softKeyId = rtl != 0 ? R.id.access_point_bar_open_button_rtl : R.id.access_point_bar_open_button;
      } else if (oneTapSearchEnabled) {
        // With one-tap search on and the bar closed, the provider supplies the key, in place of
        // the plain open button.
        softKeyId = oneTapFeatureProvider.getSoftKeyId();
      } else {
        softKeyId = rtl != 0 ? R.id.access_point_bar_right_pointing_open_button : R.id.access_point_bar_left_pointing_open_button;
      }
      viewHelper.updateSoftKey(softKeyDefs.get(softKeyId));
      return;
    }
    viewHelper.updateSoftKey(null);
  }
  
  /**
   * Stores the info by id and replaces any earlier entry with the same id.
   */
  public final void addAccessPoint(AccessPointInfo accessPoint)
  {
    accessPointsById.put(accessPoint.id, accessPoint);
    // The oneTapId entry is given to the view helper as its current access point and enabled. It
    // is not appended to accessPointIds, so it never joins the ordered bar list.
    if (oneTapId.equals(accessPoint.id))
    {
      if (viewHelper.currentAccessPoint != accessPoint)
      {
        viewHelper.currentAccessPoint = accessPoint;
        if (viewHelper.accessPointsBar != null) {
          viewHelper.accessPointsBar.setCurrentAccessPoint(accessPoint);
        }
      }
      enabledAccessPointIds.add(oneTapId);
    }
    else if (!accessPointIds.contains(accessPoint.id))
    {
      accessPointIds.add(accessPoint.id);
      enabledAccessPointIds.add(accessPoint.id);
      if (settings.hasKey(KEY_ACCESS_POINT_IDS)) {
        persistAccessPointIds();
      }
    }
    if (isOneTapAccessPoint(accessPoint.id)) {
      updateOneTapSearch();
    }
  }
  
  /** Registers each of the access points, as addAccessPoint does. */
  public final void setAccessPoints(Collection<AccessPointInfo> accessPoints)
  {
    for (AccessPointInfo accessPoint : accessPoints) {
      addAccessPoint(accessPoint);
    }
  }

  /**
   * Does nothing for ids not in accessPointIds or when the state would not change, so repeated
   * calls cost nothing.
   */
  public final void setAccessPointEnabled(String accessPointId, boolean enabled)
  {
    if ((!accessPointIds.contains(accessPointId)) || (enabledAccessPointIds.contains(accessPointId) == enabled)) {
      return;
    }
    if (enabled)
    {
      enabledAccessPointIds.add(accessPointId);
    }
    else
    {
      // Disabling the active feature closes it first. This must happen before the id is removed,
      // because closeFeature ignores ids that are not enabled.
      if ((currentAccessPoint != null) && (currentAccessPoint.id.equals(accessPointId)))
      {
        closeFeature(currentAccessPoint.id);
        currentAccessPoint = null;
      }
      enabledAccessPointIds.remove(accessPointId);
    }
    if (isOneTapAccessPoint(accessPointId)) {
      updateOneTapSearch();
    }
    // Rebuilds an open bar without animation so the change shows at once.
    if (viewHelper.isOpen) {
      showAccessPoints(false);
    }
  }
  
  /**
   * Rebuilds the bar and panel contents from the ordered ids and opens the bar. It returns early,
   * with no change, when canShowAccessPoints is false.
   */
  final void showAccessPoints(boolean useAnimation)
  {
    if (!canShowAccessPoints()) {
      return;
    }
    enabledAccessPoints.clear();
    Iterator<String> idIterator = accessPointIds.iterator();
    while (idIterator.hasNext())
    {
      String accessPointId = idIterator.next();
      if (enabledAccessPointIds.contains(accessPointId))
      {
        AccessPointInfo accessPoint = accessPointsById.get(accessPointId);
        // Ids with no registered info are skipped. With one-tap search on, the provider's access
        // point is left out because the toggle key carries it.
        if ((accessPoint != null) && ((!oneTapSearchEnabled) || (!isOneTapAccessPoint(accessPoint.id)))) {
          enabledAccessPoints.add(accessPoint);
        }
      }
    }
    viewHelper.cancelAnimation();
    viewHelper.isOpen = true;
    // Access points that do not fit on the bar go to the panel.
    int panelStartIndex = viewHelper.accessPointsBar.getPanelStartIndex(enabledAccessPoints);
    List<AccessPointInfo> panelAccessPoints = enabledAccessPoints.subList(panelStartIndex, enabledAccessPoints.size());
    // The panel is looked up in the keyboard view the first time only, and the animator is pointed
    // at the same instance.
    if (viewHelper.accessPointsPanel == null)
    {
      viewHelper.keyboardView = viewHelper.popupHandler.getKeyboardView();
      viewHelper.accessPointsPanel = ((AccessPointsPanel)viewHelper.keyboardView.findViewById(R.id.access_points_panel));
      viewHelper.accessPointAnimator.accessPointsPanel = viewHelper.accessPointsPanel;
    }
    viewHelper.accessPointsPanel.setAccessPoints(panelAccessPoints);
    if (shownAccessPointIds != null)
    {
      Iterator<String> shownIterator = shownAccessPointIds.iterator();
      while (shownIterator.hasNext()) {
        viewHelper.updateAccessPointState(shownIterator.next(), true);
      }
    }
    // Expanded only when the host key has a definition and the panel holds at least one item.
    if ((viewHelper.hostSoftKey.softKeyDef != null) && (viewHelper.accessPointsPanel != null) && (viewHelper.accessPointsPanel.getCount() > 0)) {
      viewHelper.accessPointsBar.setExpanded(true);
    } else {
      viewHelper.accessPointsBar.setExpanded(false);
    }
    AccessPointsAnimationController controller = viewHelper.accessPointAnimator;
    controller.softKeyView = viewHelper.hostSoftKey;
    controller.accessPointsBar = viewHelper.accessPointsBar;
    viewHelper.accessPointsBar.setVisibility(View.VISIBLE);
    if (viewHelper.barHostView != null) {
      viewHelper.barHostView.setVisibility(View.GONE);
    }
    viewHelper.delegate.onAccessPointsShown();
    Animator animator;
    if (useAnimation)
    {
      // Without animation support, or when useAnimation is false, the bar is shown immediately
      // with no animator.
      if (DeviceUtils.supportsAnimation)
      {
        if (controller.useCombinedAnimation)
        {
          // Built once and cached on the controller: the first animator plays before the second,
          // and both feed one update listener.
          if (controller.combinedAnimator == null)
          {
            ValueAnimator firstAnimator = (ValueAnimator)AnimatorInflater.loadAnimator(controller.context, R.animator.access_points_show_first_animator);
            ValueAnimator secondAnimator = (ValueAnimator)AnimatorInflater.loadAnimator(controller.context, R.animator.access_points_show_second_animator);
            AccessPointsPairUpdateListener updateListener = new AccessPointsPairUpdateListener(controller);
            firstAnimator.addUpdateListener(updateListener);
            secondAnimator.addUpdateListener(updateListener);
            controller.combinedAnimator = new AnimatorSet();
            ((AnimatorSet)controller.combinedAnimator).play(firstAnimator).before(secondAnimator);
            controller.combinedAnimator.addListener(new AccessPointsAnimatorSetListener(controller));
          }
          animator = controller.combinedAnimator;
        }
        else
        {
          AnimatorSet animatorSet = new AnimatorSet();
          if (controller.showAnimator == null)
          {
            controller.showAnimator = AnimatorInflater.loadAnimator(controller.context, R.animator.softkey_show_panel_animator);
            controller.showAnimator.addListener(new AccessPointsShowAnimatorListener(controller));
          }
          // The show animator is cached but retargeted on every call, because the host soft key
          // view can change between calls.
          controller.showAnimator.setTarget(controller.softKeyView.findViewById(R.id.btn_main_shader_widget));
          AnimatorSet.Builder animatorBuilder = animatorSet.play(controller.showAnimator);
          if (controller.fadeAnimator == null)
          {
            controller.fadeAnimator = ((ValueAnimator)AnimatorInflater.loadAnimator(controller.context, R.animator.softkey_access_point_fading_animator));
            controller.fadeAnimator.addListener(new AccessPointsHideAnimatorListener(controller));
            controller.fadeAnimator.addUpdateListener(new AccessPointsFadeUpdateListener(controller));
          }
          animatorBuilder.before(controller.fadeAnimator);
          animator = animatorSet;
        }
      }
      else
      {
        animator = null;
      }
    }
    else
    {
      animator = null;
    }
    // The current animator is stored even when null, so a later cancelAnimation sees the current
    // state.
    viewHelper.currentAnimator = animator;
    if (viewHelper.currentAnimator != null) {
      viewHelper.currentAnimator.start();
    }
  }
  
  /**
   * Ignores ids that are not enabled. A selectable access point becomes current. A non-selectable
   * one only gets the shown mark, and only when its mode is nonzero.
   */
  public final void selectAccessPoint(String accessPointId)
  {
    if (!enabledAccessPointIds.contains(accessPointId)) {
      return;
    }
    AccessPointInfo accessPoint = accessPointsById.get(accessPointId);
    AccessPointInfo previousAccessPoint = currentAccessPoint;
    int shown;
    if ((accessPoint != null) && (accessPoint.selectable))
    {
      currentAccessPoint = accessPoint;
      shown = 1;
    }
    else
    {
      shown = (accessPoint != null) && (accessPoint.mode != 0) ? 1 : 0;
    }
    // Only a real change of the current point closes the previous feature and refreshes the key.
    // Selecting a non-selectable id leaves currentAccessPoint as it was, so this block is skipped.
    if (previousAccessPoint != currentAccessPoint)
    {
      if (previousAccessPoint != null) {
        closeFeature(previousAccessPoint.id);
      }
      // With one-tap search, selecting that access point opens the bar without animation if it is
      // closed.
      if ((oneTapSearchEnabled) && (isOneTapAccessPoint(accessPointId)) && (!viewHelper.isOpen)) {
        showAccessPoints(false);
      }
      updateSoftKey();
    }
    if ((shown != 0) && (!shownAccessPointIds.contains(accessPointId)))
    {
      shownAccessPointIds.add(accessPointId);
      if (viewHelper.isOpen) {
        viewHelper.updateAccessPointState(accessPointId, true);
      }
    }
    if ((pendingLaunch) && (!oneTapId.equals(accessPointId)))
    {
      hideAccessPoints(true);
      pendingLaunch = false;
    }
  }
  
  /**
   * Clears the current point only when it is this id's info, then drops the shown mark.
   * pendingClose is reset on every path past the enabled check.
   */
  public final void deselectAccessPoint(String accessPointId)
  {
    if (!enabledAccessPointIds.contains(accessPointId)) {
      return;
    }
    AccessPointInfo accessPoint = accessPointsById.get(accessPointId);
    if (currentAccessPoint == accessPoint)
    {
      currentAccessPoint = null;
      updateSoftKey();
    }
    // When the one-tap feature ends and nothing else is active, the bar is hidden.
    if ((oneTapSearchEnabled) && (currentAccessPoint == null) && (isOneTapAccessPoint(accessPointId))) {
      hideAccessPoints(true);
    }
    shownAccessPointIds.remove(accessPointId);
    if (viewHelper.isOpen)
    {
      if ((pendingClose) && (!oneTapId.equals(accessPointId))) {
        hideAccessPoints(true);
      }
      viewHelper.updateAccessPointState(accessPointId, false);
    }
    pendingClose = false;
  }
  
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    // Only the one-tap search preference triggers a recompute; other keys and a null key are
    // ignored.
    if ((key != null) && (ExperimentConfig.getInstance(appContext).isKeyChanged(key, R.string.pref_key_access_points_one_tap_search_enabled))) {
      updateOneTapSearch();
    }
  }
  
  /**
   * Both values feed canShowAccessPoints, so call this before showing the bar for a new field.
   */
  public final void setInputConnection(InputConnectionProvider inputConnectionProvider, boolean inputViewShown)
  {
    this.inputConnectionProvider = inputConnectionProvider;
    this.inputViewShown = inputViewShown;
  }
  
  final void launchFromEvent(Event event, boolean fromPanel)
  {
    // The access point id is read as a String from the event's first key data.
    String accessPointId = (String)event.keyDatas[0].data;
    // Set before the handlers run so that a selectAccessPoint reached during the launch sees it.
    // It is cleared again if no handler accepts the id.
    pendingLaunch = true;
    if (launchFeature(accessPointId, Collections.emptyMap()))
    {
      metrics.logMetrics(151, accessPointId, fromPanel);
      return;
    }
    pendingLaunch = false;
  }
  
  /**
   * Returns true as soon as one handler accepts the id; later handlers are not asked. Disabled ids
   * and a set where no handler accepts both return false.
   */
  final boolean launchFeature(String accessPointId, Map<String, Object> params)
  {
    if (!enabledAccessPointIds.contains(accessPointId)) {
      return false;
    }
    Iterator<IAccessPointFeatureHandler> handlerIterator = featureHandlers.iterator();
    while (handlerIterator.hasNext()) {
      if (handlerIterator.next().launchFeature(accessPointId, params)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Same first-accepting-handler rule as launchFeature. Because disabled ids return false, callers
   * must close a feature before removing its id from enabledAccessPointIds.
   */
  final boolean closeFeature(String accessPointId)
  {
    if (!enabledAccessPointIds.contains(accessPointId)) {
      return false;
    }
    Iterator<IAccessPointFeatureHandler> handlerIterator = featureHandlers.iterator();
    while (handlerIterator.hasNext()) {
      if (handlerIterator.next().closeFeature(accessPointId)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Always clears pendingLaunch and closes an active one-tap feature, even if the bar is already
   * closed. Only an open bar is animated away.
   */
  final void hideAccessPoints(boolean useAnimation)
  {
    pendingLaunch = false;
    if ((oneTapSearchEnabled) && (currentAccessPoint != null) && (isOneTapAccessPoint(currentAccessPoint.id))) {
      closeFeature(currentAccessPoint.id);
    }
    if (viewHelper.isOpen) {
      viewHelper.hideAccessPoints(useAnimation);
    }
  }
  
  /**
   * When the input view is not shown, the field checks are skipped and only the bar and host key
   * presence count.
   */
  final boolean canShowAccessPoints()
  {
    if (inputViewShown)
    {
      EditorInfo editorInfo;
      if (inputConnectionProvider != null) {
        editorInfo = inputConnectionProvider.getCurrentInputEditorInfo();
      } else {
        editorInfo = null;
      }
      ImeDef.PrimeKeyboardType primeKeyboardType = delegate.getCurrentPrimeKeyboardType();
      boolean supportedField;
      // For transliteration subtypes the field must be numeric rather than text for the
      // secure-input exception to be skipped.
      if (isTransliterationSubtype(appContext)) {
        supportedField = EditorInfoUtils.isNumericInput(editorInfo);
      } else {
        supportedField = EditorInfoUtils.isTextInput(editorInfo);
      }
      // Secure input blocks the bar only when the field is also unsupported. The bar also needs
      // the soft prime keyboard type, a supported platform, the feature flag, and a non-tablet
      // device.
      if ((primeKeyboardType != ImeDef.PrimeKeyboardType.SOFT) || (!ClassLoaderUtils.isSupported(appContext)) || (!FeatureFlags.instance.isEnabled(appContext)) || (DeviceUtils.isTablet(appContext)) || ((!supportedField) && (EditorInfoUtils.isSecureInput(appContext, editorInfo)))) {
        return false;
      }
    }
    return (viewHelper.accessPointsBar != null) && (viewHelper.hostSoftKey != null);
  }
  
  final boolean isOneTapSearchAvailable()
  {
    String accessPointId = oneTapFeatureProvider.getAccessPointId();
    // All three must hold: the provider id is non-empty, it is enabled, and its info is
    // registered.
    return (!TextUtils.isEmpty(accessPointId)) && (enabledAccessPointIds.contains(accessPointId)) && (accessPointsById.get(accessPointId) != null);
  }
  
  final boolean isOneTapAccessPoint(String accessPointId)
  {
    // Compares with the provider's id, which can differ from oneTapId.
    return (accessPointId != null) && (accessPointId.equals(oneTapFeatureProvider.getAccessPointId()));
  }
  
  static boolean isTransliterationSubtype(Context context)
  {
    InputMethodSubtype subtype = new InputMethodHelper(context).getCurrentSubtype();
    // The subtype is treated as transliteration when it carries the "IsTransliteration" extra
    // value key.
    return (subtype != null) && (subtype.containsExtraValueKey("IsTransliteration"));
  }
  
  @Override
  public final void dump(Printer printer)
  {
    printer.println("\nAccessPointsManager");
    printer.println("AccessPointIds = " + accessPointIds);
    printer.println("EnabledAccessPointIds = " + enabledAccessPointIds);
    printer.println("EnableOneTapSearch = " + oneTapSearchEnabled);
    // A null provider is reported instead of being dereferenced for its class name.
    if (oneTapFeatureProvider == null)
    {
      printer.println("OneTapFeatureProvider = NULL");
      return;
    }
    printer.println("OneTapFeatureProvider = " + oneTapFeatureProvider.getClass().getName());
  }
  
  /**
   * Each method returns true when the handler took the id, which stops the search through later
   * handlers.
   */
  public static abstract interface IAccessPointFeatureHandler
  {
    public abstract boolean launchFeature(String id, Map<String, Object> params);
    
    public abstract boolean closeFeature(String id);
  }
  
  /**
   * Callbacks into the keyboard host. Only getCurrentPrimeKeyboardType is called here, by
   * canShowAccessPoints.
   */
  public static abstract interface Delegate
  {
    public abstract void requestToSetKeyboardViewVisibility(boolean visible, KeyboardViewDef.Type type);
    
    public abstract void dispatchEvent(Event event);
    
    public abstract ImeDef.PrimeKeyboardType getCurrentPrimeKeyboardType();
  }
}
