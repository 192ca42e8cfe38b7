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
  public static final long DEFAULT_EXPIRY_MILLIS = ONE_WEEK_MILLIS;
  public static final int KEY_LAST_SHOWN_TIME = R.string.pref_key_access_points_last_notify_time;
  public static final int KEY_FAILURE_COUNT = R.string.pref_key_access_points_consecutive_failure_count;
  public static final int KEY_ENABLED_STATE = R.string.pref_key_access_points_enabled_state;
  private static final int KEY_ACCESS_POINT_IDS = R.string.pref_key_access_points_ids;
  public static final int DEFAULT_ACCESS_POINT_RES = 2131821194;
  public final AccessPointBuilder accessPointState;
  public final String oneTapId;
  private Set<IAccessPointFeatureHandler> featureHandlers;
  public AccessPointsViewHelper viewHelper;
  public final Context appContext;
  public List<String> accessPointIds = new ArrayList();
  public Set<String> enabledAccessPointIds = new HashSet();
  private List<AccessPointInfo> enabledAccessPoints = new ArrayList();
  public Set<String> shownAccessPointIds = new HashSet();
  public final ArrayMap<String, AccessPointInfo> accessPointsById = new ArrayMap();
  public AccessPointInfo currentAccessPoint;
  public boolean oneTapSearchEnabled;
  public ExperimentConfig settings;
  public boolean inputViewShown;
  public boolean pendingLaunch;
  public boolean pendingClose;
  public IAccessPointOneTapFeatureProvider oneTapFeatureProvider;
  public InputConnectionProvider inputConnectionProvider;
  public final Delegate delegate;
  public final IMetrics metrics;
  public SparseArray<SoftKeyDef> softKeyDefs;
  public int xmlResId;
  public View keyboardView;
  /** The access points defined in the app's resources (loaded by the service). */
  public final AccessPointRegistry accessPointRegistry = new AccessPointRegistry();
  
  public AccessPointsManager(Context paramContext, Delegate paramDelegate, IAccessPointOneTapFeatureProvider paramIAccessPointOneTapFeatureProvider)
  {
    this(paramContext, paramDelegate, MetricsFactory.getMetrics(), paramIAccessPointOneTapFeatureProvider, ExperimentConfig.getInstance(paramContext));
  }
  
  private AccessPointsManager(Context paramContext, Delegate paramDelegate, IMetrics paramIMetrics, IAccessPointOneTapFeatureProvider paramIAccessPointOneTapFeatureProvider, ExperimentConfig paramExperimentConfig)
  {
    this.accessPointState = new AccessPointBuilder();
    this.featureHandlers = new HashSet();
    appContext = paramContext;
    delegate = paramDelegate;
    metrics = paramIMetrics;
    oneTapFeatureProvider = paramIAccessPointOneTapFeatureProvider;
    viewHelper = new AccessPointsViewHelper(appContext, new AccessPointsViewListener(this));
    // This runs before settings is assigned. It reads the one-tap preference through
    // ExperimentConfig.getInstance instead, and at this point enabledAccessPointIds is still
    // empty, so one-tap search starts disabled.
    updateOneTapSearch();
    settings = paramExperimentConfig;
    settings.registerListener(this);
    // On first run the failure count is seeded with zero, which also stamps the last shown time,
    // so later checks always find a timestamp.
    if (!settings.hasKey(KEY_LAST_SHOWN_TIME)) {
      recordFailure(0);
    }
    oneTapId = appContext.getString(R.string.access_point_id_ime_enter_transliteration_input_mode);
    featureHandlers.add(new AccessPointsFeatureHandler(this));
    // The ids are loaded last, after oneTapId and the feature handlers are set.
    loadAccessPointIds(R.array.access_point_ids);
  }
  
  /**
   * Both lists are rebuilt from scratch. Every loaded id starts out enabled, and the enabled state
   * itself is not persisted. The bundled array is always read from R.array.access_point_ids,
   * whatever paramInt holds.
   */
  private final void loadAccessPointIds(int paramInt)
  {
    accessPointIds.clear();
    enabledAccessPointIds.clear();
    int i;
    int j;
    // Saved ids are a ';'-separated list; without one the bundled defaults are used.
    if (settings.hasKey(KEY_ACCESS_POINT_IDS))
    {
      String[] arrayOfString = settings.getString(KEY_ACCESS_POINT_IDS, "").split(";");
      i = arrayOfString.length;
      j = 0;
      while (j < i)
      {
        String str1 = arrayOfString[j];
        // Empty tokens are skipped. This drops the empty entry after the trailing ';' that
        // persistAccessPointIds writes, as in "a;b;" giving a and b.
        if (!TextUtils.isEmpty(str1))
        {
          accessPointIds.add(str1);
          enabledAccessPointIds.add(str1);
        }
        j += 1;
      }
      return;
    }
    TypedArray typedArray = null;
    try
    {
      typedArray = appContext.getResources().obtainTypedArray(R.array.access_point_ids);
      i = typedArray.length();
      j = 0;
      while (j < i)
      {
        String str2 = typedArray.getString(j);
        accessPointIds.add(str2);
        enabledAccessPointIds.add(str2);
        j += 1;
      }
    }
    finally
    {
      if (typedArray != null) {
        // A TypedArray must be recycled even if reading fails.
        typedArray.recycle();
      }
    }
  }
  
  /**
   * This writes the ordered ids joined with a trailing separator, for example ids a and b become
   * "a;b;". The result matches the format parsed in loadAccessPointIds. Enabled state is not
   * saved.
   */
  public final void persistAccessPointIds()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = accessPointIds.iterator();
    while (localIterator.hasNext()) {
      localStringBuilder.append((String)localIterator.next()).append(";");
    }
    ExperimentConfig localExperimentConfig = settings;
    int i = KEY_ACCESS_POINT_IDS;
    String str = localStringBuilder.toString();
    SharedPreferences.Editor localEditor;
    // The editor is built under the config lock, and the write is applied asynchronously after the
    // lock is released.
    synchronized (localExperimentConfig)
    {
      localEditor = localExperimentConfig.edit();
      ExperimentConfig.putString(localEditor, localExperimentConfig.preferences.getString(i), str);
    }
    localEditor.apply();
  }
  
  /**
   * This stores the consecutive failure count, stamps the current time as the last shown time, and
   * logs the count.
   */
  public final void recordFailure(int paramInt)
  {
    settings.setInt(KEY_FAILURE_COUNT, paramInt, false);
    settings.setLong(KEY_LAST_SHOWN_TIME, System.currentTimeMillis());
    metrics.logMetrics(96, paramInt);
  }
  
  public final void addFeatureHandler(IAccessPointFeatureHandler paramIAccessPointFeatureHandler)
  {
    featureHandlers.add(paramIAccessPointFeatureHandler);
  }
  
  public final void setInputView(InputView paramInputView)
  {
    AccessPointsViewHelper localAccessPointsViewHelper = viewHelper;
    // Any pending view task runs against the previous input view before it is replaced.
    localAccessPointsViewHelper.runPendingTask();
    localAccessPointsViewHelper.inputView = paramInputView;
  }
  
  public final void updateOneTapSearch()
  {
    // One-tap search needs the provider's access point to be registered and enabled, plus the user
    // preference, which defaults to off.
    oneTapSearchEnabled = (isOneTapSearchAvailable()) && (ExperimentConfig.getInstance(appContext).getBoolean(R.string.pref_key_access_points_one_tap_search_enabled, false));
    // The animation style follows the mode, and the soft key is refreshed because its id depends
    // on oneTapSearchEnabled.
    viewHelper.accessPointAnimator.useCombinedAnimation = oneTapSearchEnabled;
    updateSoftKey();
  }
  
  public final void updateSoftKey()
  {
    int i = 1;
    if ((keyboardView != null) && (canShowAccessPoints()))
    {
      // Soft key definitions are parsed once per xmlResId and cached. A parse error is logged and
      // leaves whatever the loader produced, so a null result falls through to clearing the soft
      // key below.
      if ((xmlResId != 0) && (softKeyDefs == null))
      {
        SimpleXmlParser localSimpleXmlParser = SimpleXmlParser.create(appContext, xmlResId);
        KeyboardDefinitionLoader localKeyboardDefinitionLoader = new KeyboardDefinitionLoader();
        try
        {
          localSimpleXmlParser.parse(new SoftKeyXmlHandler(localKeyboardDefinitionLoader));
        }
        catch (XmlPullParserException|IOException localXmlPullParserException)
        {
          Logger.error(localXmlPullParserException, "Failed to load %s", new Object[] { ClassLoaderUtils.getResourceName(appContext, xmlResId) });
        }
        finally
        {
          localSimpleXmlParser.close();
        }
        softKeyDefs = localKeyboardDefinitionLoader.getDefinition().softKeyDefs;
      }
      if (softKeyDefs == null)
      {
        viewHelper.updateSoftKey(null);
        return;
      }
      // A layout direction of 1 is right-to-left and selects the mirrored button ids.
      if (keyboardView.getLayoutDirection() != 1) {
        i = 0;
      }
      // A close button while a feature is active or the one-tap panel is open, otherwise an open button.
      int j;
      // The close button is used when the one-tap panel is open, or when the bar is closed but a
      // feature is still active. An open bar without one-tap shows the open button instead.
      if (((oneTapSearchEnabled) && (viewHelper.isOpen)) || ((!viewHelper.isOpen) && (currentAccessPoint != null))) {
        j = i != 0 ? R.id.access_point_bar_close_button_rtl : R.id.access_point_bar_left_pointing_close_button;
      } else if (viewHelper.isOpen) {
        j = i != 0 ? R.id.access_point_bar_open_button_rtl : R.id.access_point_bar_open_button;
      } else if (oneTapSearchEnabled) {
        j = oneTapFeatureProvider.getSoftKeyId();
      } else {
        // Neither close nor open applies and one-tap is off: the default open button, mirrored for
        // right-to-left layouts.
        j = i != 0 ? R.id.access_point_bar_right_pointing_open_button : 2131691107;
      }
      viewHelper.updateSoftKey(softKeyDefs.get(j));
      return;
    }
    viewHelper.updateSoftKey(null);
  }
  
  /**
   * Registering an id that is already present replaces its info. The one-tap access point is shown
   * on the bar directly rather than added to the ordered list. New ids are appended and enabled,
   * and persisted only if a saved list already exists, so bundled defaults are not frozen into
   * preferences.
   */
  public final void addAccessPoint(AccessPointInfo paramAccessPointInfo)
  {
    accessPointsById.put(paramAccessPointInfo.id, paramAccessPointInfo);
    if (oneTapId.equals(paramAccessPointInfo.id))
    {
      AccessPointsViewHelper localAccessPointsViewHelper = viewHelper;
      if (localAccessPointsViewHelper.currentAccessPoint != paramAccessPointInfo)
      {
        localAccessPointsViewHelper.currentAccessPoint = paramAccessPointInfo;
        if (localAccessPointsViewHelper.accessPointsBar != null) {
          localAccessPointsViewHelper.accessPointsBar.setCurrentAccessPoint(paramAccessPointInfo);
        }
      }
      enabledAccessPointIds.add(oneTapId);
    }
    else if (!accessPointIds.contains(paramAccessPointInfo.id))
    {
      accessPointIds.add(paramAccessPointInfo.id);
      enabledAccessPointIds.add(paramAccessPointInfo.id);
      if (settings.hasKey(KEY_ACCESS_POINT_IDS)) {
        persistAccessPointIds();
      }
    }
    if (isOneTapAccessPoint(paramAccessPointInfo.id)) {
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

  public final void setAccessPointEnabled(String paramString, boolean paramBoolean)
  {
    // Unknown ids and calls that would not change the state are ignored.
    if ((!accessPointIds.contains(paramString)) || (enabledAccessPointIds.contains(paramString) == paramBoolean)) {
      return;
    }
    if (paramBoolean)
    {
      enabledAccessPointIds.add(paramString);
    }
    else
    {
      // Disabling the active feature closes it first. This must happen before the id is removed,
      // because closeFeature2 ignores ids that are not enabled.
      if ((currentAccessPoint != null) && (currentAccessPoint.id.equals(paramString)))
      {
        closeFeature2(currentAccessPoint.id);
        currentAccessPoint = null;
      }
      enabledAccessPointIds.remove(paramString);
    }
    if (isOneTapAccessPoint(paramString)) {
      updateOneTapSearch();
    }
    // An open bar is rebuilt without animation so that it reflects the new enabled set.
    if (viewHelper.isOpen) {
      showAccessPoints(false);
    }
  }
  
  /**
   * This does nothing unless canShowAccessPoints holds. Entries are kept in accessPointIds order.
   * Ids that are disabled or unregistered are dropped, and so is the one-tap entry while one-tap
   * search is on, since it has its own button.
   */
  final void showAccessPoints(boolean paramBoolean)
  {
    if (!canShowAccessPoints()) {
      return;
    }
    enabledAccessPoints.clear();
    Iterator localIterator = accessPointIds.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      if (enabledAccessPointIds.contains(str))
      {
        AccessPointInfo localAccessPointInfo = (AccessPointInfo)accessPointsById.get(str);
        if ((localAccessPointInfo != null) && ((!oneTapSearchEnabled) || (!isOneTapAccessPoint(localAccessPointInfo.id)))) {
          enabledAccessPoints.add(localAccessPointInfo);
        }
      }
    }
    AccessPointsViewHelper localAccessPointsViewHelper = viewHelper;
    List<AccessPointInfo> localList = enabledAccessPoints;
    Set<String> localSet = shownAccessPointIds;
    // Any running animation is cancelled before state changes so that its end callbacks cannot
    // undo the new open state.
    localAccessPointsViewHelper.cancelAnimation();
    localAccessPointsViewHelper.isOpen = true;
    // Access points that do not fit on the bar go to the panel.
    int i = localAccessPointsViewHelper.accessPointsBar.getPanelStartIndex(localList);
    List<AccessPointInfo> localPanelList = localList.subList(i, localList.size());
    // The panel view is looked up lazily from the popup view on first show and then shared with
    // the animator.
    if (localAccessPointsViewHelper.accessPointsPanel == null)
    {
      localAccessPointsViewHelper.keyboardView = localAccessPointsViewHelper.popupHandler.getKeyboardView();
      localAccessPointsViewHelper.accessPointsPanel = ((AccessPointsPanel)localAccessPointsViewHelper.keyboardView.findViewById(R.id.access_points_panel));
      localAccessPointsViewHelper.accessPointAnimator.accessPointsPanel = localAccessPointsViewHelper.accessPointsPanel;
    }
    localAccessPointsViewHelper.accessPointsPanel.setAccessPoints(localPanelList);
    if (localSet != null)
    {
      Iterator localShownIterator = localSet.iterator();
      while (localShownIterator.hasNext()) {
        localAccessPointsViewHelper.updateAccessPointState((String)localShownIterator.next(), true);
      }
    }
    // The bar is expanded only when the panel received at least one overflow entry.
    if ((localAccessPointsViewHelper.hostSoftKey.softKeyDef != null) && (localAccessPointsViewHelper.accessPointsPanel != null) && (localAccessPointsViewHelper.accessPointsPanel.getCount() > 0)) {
      localAccessPointsViewHelper.accessPointsBar.setExpanded(true);
    } else {
      localAccessPointsViewHelper.accessPointsBar.setExpanded(false);
    }
    AccessPointsAnimationController localController = localAccessPointsViewHelper.accessPointAnimator;
    localController.softKeyView = localAccessPointsViewHelper.hostSoftKey;
    localController.accessPointsBar = localAccessPointsViewHelper.accessPointsBar;
    localAccessPointsViewHelper.accessPointsBar.setVisibility(0);
    if (localAccessPointsViewHelper.barHostView != null) {
      localAccessPointsViewHelper.barHostView.setVisibility(8);
    }
    localAccessPointsViewHelper.delegate.onAccessPointsShown();
    Animator localAnimator;
    if (paramBoolean)
    {
      AccessPointsAnimationController localAnimationController = localAccessPointsViewHelper.accessPointAnimator;
      // Without animation support, or when paramBoolean is false, the bar is shown immediately
      // with no animator.
      if (DeviceUtils.supportsAnimation)
      {
        if (localAnimationController.useCombinedAnimation)
        {
          // The combined animator plays its two inflated animators in sequence and is built once,
          // then reused.
          if (localAnimationController.combinedAnimator == null)
          {
            ValueAnimator localFirstAnimator = (ValueAnimator)AnimatorInflater.loadAnimator(localAnimationController.context, 2131099651);
            ValueAnimator localSecondAnimator = (ValueAnimator)AnimatorInflater.loadAnimator(localAnimationController.context, 2131099652);
            AccessPointsPairUpdateListener localUpdateListener = new AccessPointsPairUpdateListener(localAnimationController);
            localFirstAnimator.addUpdateListener(localUpdateListener);
            localSecondAnimator.addUpdateListener(localUpdateListener);
            localAnimationController.combinedAnimator = new AnimatorSet();
            ((AnimatorSet)localAnimationController.combinedAnimator).play(localFirstAnimator).before(localSecondAnimator);
            localAnimationController.combinedAnimator.addListener(new AccessPointsAnimatorSetListener(localAnimationController));
          }
          localAnimator = localAnimationController.combinedAnimator;
        }
        else
        {
          AnimatorSet localAnimatorSet = new AnimatorSet();
          if (localAnimationController.showAnimator == null)
          {
            localAnimationController.showAnimator = AnimatorInflater.loadAnimator(localAnimationController.context, R.animator.softkey_show_panel_animator);
            localAnimationController.showAnimator.addListener(new AccessPointsShowAnimatorListener(localAnimationController));
          }
          localAnimationController.showAnimator.setTarget(localAnimationController.softKeyView.findViewById(R.id.btn_main_shader_widget));
          AnimatorSet.Builder localBuilder = localAnimatorSet.play(localAnimationController.showAnimator);
          if (localAnimationController.fadeAnimator == null)
          {
            localAnimationController.fadeAnimator = ((ValueAnimator)AnimatorInflater.loadAnimator(localAnimationController.context, R.animator.softkey_access_point_fading_animator));
            localAnimationController.fadeAnimator.addListener(new AccessPointsHideAnimatorListener(localAnimationController));
            localAnimationController.fadeAnimator.addUpdateListener(new AccessPointsFadeUpdateListener(localAnimationController));
          }
          // The show animation on the soft key's shader widget runs first, then the fade.
          localBuilder.before(localAnimationController.fadeAnimator);
          localAnimator = localAnimatorSet;
        }
      }
      else
      {
        localAnimator = null;
      }
    }
    else
    {
      localAnimator = null;
    }
    localAccessPointsViewHelper.currentAnimator = localAnimator;
    if (localAccessPointsViewHelper.currentAnimator != null) {
      localAccessPointsViewHelper.currentAnimator.start();
    }
  }
  
  /**
   * Ids that are not enabled are ignored. A selectable entry becomes current. A non-selectable
   * entry only counts as shown if its mode is non-zero.
   */
  public final void selectAccessPoint(String paramString)
  {
    if (!enabledAccessPointIds.contains(paramString)) {
      return;
    }
    AccessPointInfo localAccessPointInfo = (AccessPointInfo)accessPointsById.get(paramString);
    AccessPointInfo localObject = currentAccessPoint;
    int i;
    if ((localAccessPointInfo != null) && (localAccessPointInfo.selectable))
    {
      currentAccessPoint = localAccessPointInfo;
      i = 1;
    }
    else
    {
      i = (localAccessPointInfo != null) && (localAccessPointInfo.mode != 0) ? 1 : 0;
    }
    // When the current access point changes, the previous feature is closed and the soft key is
    // refreshed. Selecting one-tap while the bar is closed opens it without animation.
    if (localObject != currentAccessPoint)
    {
      if (localObject != null) {
        closeFeature2(localObject.id);
      }
      if ((oneTapSearchEnabled) && (isOneTapAccessPoint(paramString)) && (!viewHelper.isOpen)) {
        showAccessPoints(false);
      }
      updateSoftKey();
    }
    if ((i != 0) && (!shownAccessPointIds.contains(paramString)))
    {
      shownAccessPointIds.add(paramString);
      if (viewHelper.isOpen) {
        viewHelper.updateAccessPointState(paramString, true);
      }
    }
    // A launch that came from an event hides the bar once a feature other than one-tap is
    // selected.
    if ((pendingLaunch) && (!oneTapId.equals(paramString)))
    {
      hideAccessPoints(true);
      pendingLaunch = false;
    }
  }
  
  /**
   * This clears the current access point only if it matches, so deselecting some other id keeps
   * the active one.
   */
  public final void deselectAccessPoint(String paramString)
  {
    if (!enabledAccessPointIds.contains(paramString)) {
      return;
    }
    AccessPointInfo localAccessPointInfo = (AccessPointInfo)accessPointsById.get(paramString);
    if (currentAccessPoint == localAccessPointInfo)
    {
      currentAccessPoint = null;
      updateSoftKey();
    }
    if ((oneTapSearchEnabled) && (currentAccessPoint == null) && (isOneTapAccessPoint(paramString))) {
      hideAccessPoints(true);
    }
    shownAccessPointIds.remove(paramString);
    if (viewHelper.isOpen)
    {
      if ((pendingClose) && (!oneTapId.equals(paramString))) {
        hideAccessPoints(true);
      }
      viewHelper.updateAccessPointState(paramString, false);
    }
    // pendingClose is always reset, whether or not it took effect.
    pendingClose = false;
  }
  
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences paramSharedPreferences, String paramString)
  {
    if ((paramString != null) && (ExperimentConfig.getInstance(appContext).isKeyChanged(paramString, R.string.pref_key_access_points_one_tap_search_enabled))) {
      updateOneTapSearch();
    }
  }
  
  public final void setInputConnection(InputConnectionProvider paramInputConnectionProvider, boolean paramBoolean)
  {
    inputConnectionProvider = paramInputConnectionProvider;
    inputViewShown = paramBoolean;
  }
  
  /**
   * pendingLaunch is set before launching so that selectAccessPoint, if a handler triggers it
   * synchronously, can hide the bar. It is cleared again if no handler accepted the launch.
   */
  final void launchFromEvent(Event paramEvent, boolean paramBoolean)
  {
    String str = (String)paramEvent.keyDatas[0].data;
    pendingLaunch = true;
    if (launchFeature2(str, Collections.emptyMap()))
    {
      metrics.logMetrics(151, str, paramBoolean);
      return;
    }
    pendingLaunch = false;
  }
  
  /**
   * Handlers are tried in HashSet iteration order, so their order is unspecified. The first one to
   * accept wins. Disabled ids are never passed on.
   */
  final boolean launchFeature2(String paramString, Map<String, Object> paramMap)
  {
    if (!enabledAccessPointIds.contains(paramString)) {
      return false;
    }
    Iterator localIterator = featureHandlers.iterator();
    while (localIterator.hasNext()) {
      if (((IAccessPointFeatureHandler)localIterator.next()).launchFeature(paramString, paramMap)) {
        return true;
      }
    }
    return false;
  }
  
  final boolean closeFeature2(String paramString)
  {
    if (!enabledAccessPointIds.contains(paramString)) {
      return false;
    }
    Iterator localIterator = featureHandlers.iterator();
    while (localIterator.hasNext()) {
      if (((IAccessPointFeatureHandler)localIterator.next()).closeFeature(paramString)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * An active one-tap feature is closed before hiding, because the one-tap panel cannot stay open
   * without the bar.
   */
  final void hideAccessPoints(boolean paramBoolean)
  {
    pendingLaunch = false;
    if ((oneTapSearchEnabled) && (currentAccessPoint != null) && (isOneTapAccessPoint(currentAccessPoint.id))) {
      closeFeature2(currentAccessPoint.id);
    }
    if (viewHelper.isOpen) {
      viewHelper.hideAccessPoints(paramBoolean);
    }
  }
  
  /**
   * The input-view checks apply only while the input view is shown. In every case, the bar and
   * host soft key must exist. Transliteration subtypes show access points in numeric fields, and
   * other subtypes in text fields. Secure fields are excluded unless that field check passed.
   */
  final boolean canShowAccessPoints()
  {
    if (inputViewShown)
    {
      Context localContext = appContext;
      EditorInfo localEditorInfo;
      if (inputConnectionProvider != null) {
        localEditorInfo = inputConnectionProvider.getCurrentInputEditorInfo();
      } else {
        localEditorInfo = null;
      }
      ImeDef.PrimeKeyboardType localPrimeKeyboardType = delegate.getCurrentPrimeKeyboardType();
      boolean bool1;
      if (isTransliterationSubtype(localContext)) {
        bool1 = EditorInfoUtils.isNumericInput(localEditorInfo);
      } else {
        bool1 = EditorInfoUtils.isTextInput(localEditorInfo);
      }
      if ((localPrimeKeyboardType != ImeDef.PrimeKeyboardType.SOFT) || (!ClassLoaderUtils.isSupported(localContext)) || (!FeatureFlags.instance.isEnabled(localContext)) || (DeviceUtils.isTablet(localContext)) || ((!bool1) && (EditorInfoUtils.isSecureInput(localContext, localEditorInfo)))) {
        return false;
      }
    }
    AccessPointsViewHelper localAccessPointsViewHelper = viewHelper;
    return (localAccessPointsViewHelper.accessPointsBar != null) && (localAccessPointsViewHelper.hostSoftKey != null);
  }
  
  /**
   * The one-tap id must be non-empty, enabled and registered.
   */
  final boolean isOneTapSearchAvailable()
  {
    String str = oneTapFeatureProvider.getAccessPointId();
    return (!TextUtils.isEmpty(str)) && (enabledAccessPointIds.contains(str)) && (accessPointsById.get(str) != null);
  }
  
  final boolean isOneTapAccessPoint(String paramString)
  {
    return (paramString != null) && (paramString.equals(oneTapFeatureProvider.getAccessPointId()));
  }
  
  static boolean isTransliterationSubtype(Context paramContext)
  {
    InputMethodSubtype localInputMethodSubtype = new InputMethodHelper(paramContext).getCurrentSubtype();
    return (localInputMethodSubtype != null) && (localInputMethodSubtype.containsExtraValueKey("IsTransliteration"));
  }
  
  @Override
  public final void dump(Printer paramPrinter)
  {
    paramPrinter.println("\nAccessPointsManager");
    paramPrinter.println("AccessPointIds = " + accessPointIds);
    paramPrinter.println("EnabledAccessPointIds = " + enabledAccessPointIds);
    paramPrinter.println("EnableOneTapSearch = " + oneTapSearchEnabled);
    if (oneTapFeatureProvider == null)
    {
      paramPrinter.println("OneTapFeatureProvider = NULL");
      return;
    }
    paramPrinter.println("OneTapFeatureProvider = " + oneTapFeatureProvider.getClass().getName());
  }
  
  public static abstract interface IAccessPointFeatureHandler
  {
    public abstract boolean launchFeature(String paramString, Map<String, Object> paramMap);
    
    public abstract boolean closeFeature(String paramString);
  }
  
  public static abstract interface Delegate
  {
    public abstract void requestToSetKeyboardViewVisibility(boolean paramBoolean, KeyboardViewDef.Type paramType);
    
    public abstract void dispatchEvent(Event paramEvent);
    
    public abstract ImeDef.PrimeKeyboardType getCurrentPrimeKeyboardType();
  }
}
