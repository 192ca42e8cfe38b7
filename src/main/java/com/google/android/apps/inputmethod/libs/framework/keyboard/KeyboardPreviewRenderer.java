package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundleManager;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;

import java.util.Arrays;

import unnamed.CacheEntry;
import unnamed.DeviceUtils;
import unnamed.ClassLoaderUtils;
import unnamed.PreviewBundleDelegate;
import unnamed.PreviewMetrics;
import unnamed.PreviewRequest;
import unnamed.PreviewCache;
import unnamed.ScreenMetrics;

/**
 * Keyboard preview renderer.
 */
public final class KeyboardPreviewRenderer {
  private Context context;
  public final Context themedContext;
  public final IKeyboardTheme theme;
  public KeyboardViewDef.Type[] viewTypes;
  public final float scale;
  public final int previewWidth;
  public final int previewHeight;
  public final float keyTextScale;
  public final ViewGroup[] keyboardViews =
      new ViewGroup[KeyboardViewDef.Type.values().length];
  public PreviewCache previewCache;
  public boolean alternateState;

  /**
   * Interface of an object that can receive a previewed {@link Drawable}.
   */
  public interface KeyboardPreviewReceiver {
    /**
     * Called when the preview is ready.
     *
     * @param bundleId the bundle ID for which to receive the preview
     * @param previewDrawable the previewed {@link Drawable}
     */
    public void onKeyboardPreviewReady(String bundleId, Drawable previewDrawable);
  }

  /** A canceler for unfinished preview request. */
  public interface KeyboardPreviewRequestCanceler {
    void cancelRequest();
  }

  public KeyboardPreviewRenderer(Context context, IKeyboardTheme theme,
      KeyboardViewDef.Type[] viewTypes, float scale) {
    UrgentSignalsProcessor.checkNotNull(context);
    // An empty view type list would leave nothing to render and no height to measure, so it is
    // rejected up front.
    UrgentSignalsProcessor.checkArgument(viewTypes.length > 0);
    this.context = context;
    // Theme resource 0 means the wrapper adds no style of its own; the theme object styles it just
    // below.
    ContextThemeWrapper contextForTheme = new ContextThemeWrapper(context, 0);
    // Update the configuration to match what the application itself has already got.
    Context appContext = context.getApplicationContext();
    Configuration appConfiguration = appContext.getResources().getConfiguration();
    // The application's configuration overrides the caller's, so previews match what the IME
    // itself renders with.
    contextForTheme.applyOverrideConfiguration(appConfiguration);

    this.themedContext = contextForTheme;
    theme.applyToContext(themedContext);
    this.theme = theme;
    this.viewTypes = viewTypes;
    // Applying the theme before the metrics are read lets width, height and key text scale come
    // from the themed resources rather than the bare context.
    this.scale = scale;
    previewWidth = ScreenMetrics.getPreviewWidth(themedContext);
    previewHeight = ScreenMetrics.getPreviewHeight(themedContext, viewTypes);
    keyTextScale = ScreenMetrics.getKeyTextScale(themedContext);
    // This cache always stores at scale 1.0; the scale field is applied while drawing and is part
    // of the key.
    previewCache = new PreviewCache(1.0f);
    alternateState = DeviceUtils.isAlternateStateEnabled(this.context);
  }

  /**
   * Requests a preview of a keyboard.
   *
   * <p>If a cached preview exists, the receiver gets it right away and null is
   * returned. Otherwise the keyboard is loaded and the returned
   * {@link KeyboardPreviewRequestCanceler} could be used to cancel the pending
   * request.
   *
   * @param xmlId id of the resource xml containing the keyboard description
   * @param bundleId the bundle Id of the keyboard to be rendered
   * @param receiver receiver of the generated preview
   * @return a canceler for cancelling the pending request, or null if the
   * preview was served from the cache
   */
  public final KeyboardPreviewRequestCanceler requestPreview(int xmlId, String bundleId,
      KeyboardPreviewReceiver receiver) {
    UrgentSignalsProcessor.checkNotNull(receiver);
    ClassLoaderUtils.assertMainThread();
    PreviewRequest pendingRequest = new PreviewRequest(this, xmlId, bundleId, receiver);
    // The cache is checked before any bundle is loaded, so a hit costs no XML parsing or
    // inflation.
    Bitmap cachedPreview = getCachedPreview(pendingRequest.bundleId);
    if (cachedPreview != null) {
      pendingRequest.receiver.onKeyboardPreviewReady(pendingRequest.bundleId,
          toDrawable(cachedPreview));
      return null;
    }
    KeyboardGroupDef.KeyboardType currentType = KeyboardGroupDef.KeyboardType.PRIME;
    ClassLoaderUtils.assertMainThread();
    // The bundle manager is built once per request and configured before the bundles XML is
    // loaded; language and subtype memory are off so the preview stays independent of user state.
    if (pendingRequest.bundleManager == null) {
      pendingRequest.bundleManager =
          new InputBundleManager(pendingRequest.renderer.themedContext, new PreviewMetrics(),
              new InputBundle.InputBundleBuilder(pendingRequest.renderer.themedContext,
                  new PreviewBundleDelegate(pendingRequest.renderer)));
      pendingRequest.bundleManager.autoLanguage = false;
      pendingRequest.bundleManager.subtypeMemory = false;
      pendingRequest.bundleManager.loadBundlesFromXml(pendingRequest.xmlResId);
      pendingRequest.bundleManager.setPrimeKeyboardType(ImeDef.PrimeKeyboardType.SOFT);
    }
    // The request itself is the load callback, so it is returned to the caller as the canceler.
    pendingRequest.bundleManager.getBundleById(pendingRequest.bundleId).loadKeyboard(currentType, pendingRequest);
    return pendingRequest;
  }

  /**
   * Wrap the given {@link Bitmap} into an {@link Drawable} object.
   * @param bitmap {@link Bitmap} to be wrapped
   * @return the {@link Drawable} instance wrapping the given {@link Bitmap}
   */
  public final Drawable toDrawable(Bitmap bitmap) {
    return new BitmapDrawable(context.getResources(), bitmap);
  }

  /**
   * Renders a preview {@link Bitmap} for the given keyboard.
   *
   * @param keyboard keyboard to be rendered
   * @return a {@link Bitmap} with the rendered keyboard preview
   */
  public final Bitmap renderKeyboard(IKeyboard keyboard) {
    Context keyboardContext = themedContext;
    LayoutInflater inflater = LayoutInflater.from(keyboardContext);
    View keyboardItem =
        inflater.inflate(R.layout.one_handle_container, new FrameLayout(keyboardContext), true);
    Bitmap bitmap = null;
    try {
      // No need to handle any acessibility calls.
      keyboard.setImportantForAccessibility(false);
      // Only header and body holders are filled; a view type other than these two would hit a null
      // slot in the loop below.
      keyboardViews[KeyboardViewDef.Type.HEADER.ordinal()] =
          (ViewGroup) keyboardItem.findViewById(R.id.header_keyboard_holder);
      keyboardViews[KeyboardViewDef.Type.BODY.ordinal()] =
          (ViewGroup) keyboardItem.findViewById(R.id.body_keyboard_holder);
      for (KeyboardViewDef.Type viewType : viewTypes) {
        keyboardViews[viewType.ordinal()].addView(
            keyboard.getActiveKeyboardView(viewType));
        keyboardViews[viewType.ordinal()].setVisibility(View.VISIBLE);
      }
      // Activate the keyboard to set the state of the keyboard.
      keyboard.onActivate(new EditorInfo());
      // The state bits are raw masks; the alternate-state setting picks whether the 32768 bit is
      // cleared or set.
      keyboard.changeState(2048L, true);
      if (alternateState) {
        keyboard.changeState(32768L, false);
      } else {
        keyboard.changeState(32768L, true);
      }
      // Exact measure specs force the preview size regardless of the keyboard's own layout params.
      keyboardItem.measure(
          View.MeasureSpec.makeMeasureSpec(previewWidth, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(previewHeight, View.MeasureSpec.EXACTLY));
      int width = keyboardItem.getMeasuredWidth();
      int height = keyboardItem.getMeasuredHeight();
      keyboardItem.layout(0, 0, width, height);
      // The bitmap is sized by scale and the canvas scaled to match, e.g. a 1080x600 layout at
      // scale 0.5 becomes 540x300.
      bitmap = Bitmap.createBitmap((int) (width * scale), (int) (height * scale),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.scale(scale, scale);
      keyboardItem.draw(canvas);
      keyboard.onDeactivate();
    } finally {
      // Holders are cleared even on failure so the views inflated here are not kept alive by this
      // array.
      Arrays.fill(keyboardViews, null);
    }
    return bitmap;
  }

  /**
   * Gets the cached preview {@link Bitmap} for the given bundle ID, or null if
   * there is none.
   */
  public final Bitmap getCachedPreview(String bundleId) {
    String snapshotKey =
        buildCacheKey(themedContext, bundleId, theme.getViewStyleCacheKey(), viewTypes,
            scale, keyTextScale, alternateState);
    CacheEntry cacheEntry = previewCache.get(themedContext, snapshotKey);
    // A cache miss yields null instead of a bitmap.
    return cacheEntry.present ? (Bitmap) cacheEntry.value : null;
  }

  /**
   * Build key string to save or load the given preview, the information includes
   * bundle ID, theme cache key, viewTypes, scale factor, key text scale factor and
   * alternate mode.
   */
  public static String buildCacheKey(Context context, String bundleId, String cacheKey,
      KeyboardViewDef.Type[] viewTypes, float scale, float keyTextScale, boolean alternateMode) {
    StringBuffer snapshotTypeStringBuf = new StringBuffer();
    for (KeyboardViewDef.Type viewType : viewTypes) {
      snapshotTypeStringBuf.append(viewType.ordinal());
    }
    // Scales are stored as rounded percents, so 0.753 and 0.75 both give "75" and share a cache
    // entry.
    int scaleFactor = Math.round(scale * 100.0f);
    int keyTextScaleFactor = Math.round(keyTextScale * 100.0f);
    String alternateModeString = alternateMode ? "On" : "Off";
    String cacheKeyStr = String.valueOf(snapshotTypeStringBuf);
    // The constant 43 is a capacity hint covering the fixed separators and the two number fields;
    // it only presizes the builder.
    int length =
        43 + String.valueOf(bundleId).length() + String.valueOf(cacheKey).length()
            + String.valueOf(cacheKeyStr).length()
            + String.valueOf(alternateModeString).length();
    // Every input that changes the rendered pixels goes into the name, so a change in any of them
    // misses the old entry.
    String previewFileString =
        new StringBuilder(length).append("preview_").append(bundleId).append("_")
        .append(cacheKey).append("_t").append(cacheKeyStr).append("_sp")
        .append(scaleFactor).append("_khp").append(keyTextScaleFactor).append("_mp")
        .append(alternateModeString).toString();
    return PreviewCache.getCacheFileName(context, previewFileString);
  }
}
