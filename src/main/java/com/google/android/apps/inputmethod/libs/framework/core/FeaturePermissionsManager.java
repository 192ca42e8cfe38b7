/*
 * Tracks features keyed by a preference name, each with a FeatureInfo holding its required
 * permissions, a message resource and listeners, and keeps those preferences, the granted
 * permissions and the listeners in step. getInstance registers the single instance as a listener
 * on ExperimentConfig. When a feature preference turns on and permissions are missing, they are
 * requested under a new code recorded in pendingRequests, either from the current activity or
 * through PermissionsActivity. onRequestPermissionsResult later resolves that code: granted
 * features notify their listeners, and denied ones are switched off and listed in a toast. One
 * counter supplies the codes both for these requests and for callbacks added through
 * addRequestCallback, so the two kinds never share a code.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.PermissionUtil;
import unnamed.FeatureInfo;
import unnamed.ExperimentConfig;
import unnamed.SettingsCallbacks;
import unnamed.BitmapUtils;

/**
 * FeaturePermissionsManager管理功能与其所需的权限。
 * 每个功能由一个首选项键标识，并声明它需要的权限。
 * 管理器在功能启用时请求权限，并通知监听器功能状态的变化。
 */
public final class FeaturePermissionsManager
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static FeaturePermissionsManager sInstance;
    /**
     * Shared empty permission list for placeholder features that getOrCreateFeature creates
     * without a registration.
     */
    private static String[] NO_PERMISSIONS = new String[0];

    //接口回调,更改特色
    public interface OnFeatureChangedListener {
        /**
         * 当该功能被启用或禁用时调用
         * @param featureName
         * @param enabled
         */
        void onFeatureChanged(String featureName, boolean enabled);
    }

    /**
     * Only the first call uses its context, and it keeps the application context rather than a
     * passed Activity; later calls return the same instance whatever context they pass.
     */
    public static synchronized FeaturePermissionsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FeaturePermissionsManager(context.getApplicationContext());
            sInstance.sharedPrefs.registerListener(sInstance);
        }
        return sInstance;
    }

    private Context context;
    /**
     * Optional; while it is null, permission requests go through PermissionsActivity started from
     * the application context.
     */
    private Activity activity;
    //键是特色名称,值是特色信息
    private HashMap<String, FeatureInfo> features = new HashMap<String, FeatureInfo>();
    //键是请求代码,值是特征列表
    private SparseArray<ArrayList<String>> pendingRequests = new SparseArray<ArrayList<String>>();
    //使用者为请求代码和回调
    private SparseArray<SettingsCallbacks> requestCallbacks = new SparseArray<SettingsCallbacks>();
    /**
     * Holds the on/off preference of each feature; it is written back to false when a feature's
     * permissions are denied.
     */
    private ExperimentConfig sharedPrefs;
    /**
     * Incremented before each use, so the first code is 1 and every code is positive, which
     * removeRequestCallback relies on.
     */
    public final AtomicInteger requestCodeCounter;

    private FeaturePermissionsManager(Context context) {
        this.context = context;
        this.sharedPrefs = ExperimentConfig.getInstance(context);
        this.requestCodeCounter = new AtomicInteger(0);
    }

    //刷新权限
    public synchronized void refreshPermissions() {
        // Only features switched on in preferences are considered here.
        requestFeaturePermissions(false);
    }

    //不论首选项是否启用,为所有功能请求缺少的权限
    public synchronized void forceRefreshPermissions() {
        requestFeaturePermissions(true);
    }

    /**
     * 为尚未在等待中的功能请求缺少的权限。
     * 如果forceObtainPermissions为false，只考虑首选项中已启用的功能。
     */
    private void requestFeaturePermissions(boolean forceObtainPermissions) {
        // One combined request covers every eligible feature. For example, if features A (camera)
        // and B (contacts) are both on and nothing is granted, they share one code with
        // newFeatures [A, B] and missing permissions [camera, contacts].
        ArrayList<String> newFeatures = new ArrayList();
        ArrayList<String> missingPermissions = new ArrayList();
        for (Map.Entry<String, FeatureInfo> e : this.features.entrySet()) {
            String feature = e.getKey();
            if ((forceObtainPermissions) || (this.sharedPrefs.getBoolean(feature, false))) {
                // Features already waiting on an earlier request are skipped, so repeated
                // refreshes do not stack duplicate requests.
                if ((!isPendingFeature(feature)) &&
                        (PermissionUtil.findMissingPermissions(this.context,
                                e.getValue().permissions, missingPermissions))) {
                    newFeatures.add(feature);
                }
            }
        }
        // If every eligible feature is granted or pending, nothing is launched and no code is
        // used.
        if (!newFeatures.isEmpty()) {
            int requestCode = this.requestCodeCounter.incrementAndGet();
            this.pendingRequests.put(requestCode, newFeatures);
            launchPermissionRequest(requestCode, missingPermissions);
        }
    }

    /**
     * Scans every open request's feature list, which is linear in the number of pending features.
     */
    private boolean isPendingFeature(String featureName) {
        int N = this.pendingRequests.size();
        for (int i = 0; i < N; i++) {
            if (((ArrayList) this.pendingRequests.valueAt(i)).contains(featureName)) {
                return true;
            }
        }
        return false;
    }

    private void launchPermissionRequest(int requestCode, ArrayList<String> permissions) {
        if (this.activity != null) {

            //发送权限授权请求
            PermissionUtil.requestPermissions(this.activity, requestCode, permissions);
        } else {

            //没有Activity,跳转权限申请Activity
            PermissionsActivity.startForPermissions(this.context, requestCode, permissions.toArray(new String[permissions.size()]));
        }
    }

    /**
     * Checks the given permissions and requests the missing ones. If an activity is set,
     * the request is made from it, otherwise a PermissionsActivity is started.
     *
     * @param requestCode
     *            is the request code passed along with the permission request.
     * @param permissions
     *            is a list of permission strings.
     * @return true if no permissions had to be requested from the PermissionsActivity;
     *         when an activity is set, the result of the request made from it.
     */
    public synchronized boolean checkOrRequestPermissions(int requestCode,
            String... permissions) {
        // With an activity set, the check and any request are delegated entirely to
        // PermissionUtil.
        if (this.activity != null) {
            return PermissionUtil.checkOrRequestPermissions(this.activity, requestCode, permissions);
        }
        ArrayList<String> missingPermissions = new ArrayList();
        if (PermissionUtil.findMissingPermissions(this.context,
                permissions, missingPermissions)) {
            PermissionsActivity.startForPermissions(this.context, requestCode,
                    missingPermissions.toArray(new String[missingPermissions.size()]));
            // False means PermissionsActivity was started; the outcome arrives later through
            // onRequestPermissionsResult under the caller's requestCode.
            return false;
        }
        return true;
    }

    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
    }

    public synchronized void clearActivity(Activity activity) {
        // The activity is cleared only if it is the one passed in, so an older activity going away
        // does not drop a newer one already set.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public synchronized Activity getActivity() {
        return this.activity;
    }

    //注册特色
    public synchronized void registerFeature(int nameResource, int enableMessageResource,
            String... permissions) {
        // The resolved string is both the feature's map key and its preference key.
        String featureName = this.context.getString(nameResource);
        addFeature(featureName, enableMessageResource, permissions);
    }

    private synchronized void addFeature(String featureName, int enableMessageResource,
            String... permissions) {
        UrgentSignalsProcessor.checkNotNull(featureName);
        UrgentSignalsProcessor.checkNotNull(permissions);

        //重复添加特色
        if (this.features.containsKey(featureName)) {
            // A feature first touched by addFeatureListener or isFeatureEnabled already has a
            // placeholder entry, so it must be registered before those calls or this throws.
            throw new IllegalStateException(
                    UrgentSignalsProcessor.format("Feature %s is register twice!", new Object[] { featureName }));
        }
        this.features.put(featureName, new FeatureInfo(enableMessageResource, permissions));
    }

    //添加请求回调
    public synchronized int addRequestCallback(SettingsCallbacks cb) {
        UrgentSignalsProcessor.checkNotNull(cb);

        // Drawn from the same counter as feature requests, so the lookup in
        // onRequestPermissionsResult cannot confuse the two kinds of code.
        int requestCode = this.requestCodeCounter.incrementAndGet();
        this.requestCallbacks.put(requestCode, cb);
        return requestCode;
    }

    public synchronized void removeRequestCallback(int requestCode) {
        // Codes handed out are always at least 1.
        UrgentSignalsProcessor.checkArgument(requestCode > 0);

        this.requestCallbacks.remove(requestCode);
    }

    /**
     * 处理权限请求的结果。
     * 如果请求属于等待中的功能,记录被拒绝的功能并通知已授权的功能;
     * 否则交给注册的回调处理,请求代码无效时抛出异常。
     */
    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        PermissionUtil.logPermissionsResult(getClass().getSimpleName(), requestCode, permissions, grantResults);

        // Feature requests are looked up before registered callbacks.
        List<String> pendingFeatures = (List) this.pendingRequests.get(requestCode);
        if (pendingFeatures != null) {

            //从现有的挂起的请求中删除这一请求
            this.pendingRequests.remove(requestCode);
            ArrayList<FeatureInfo> deniedInfos = new ArrayList();
            for (String feature : pendingFeatures) {
                FeatureInfo info = this.features.get(feature);
                // The outcome comes from re-checking the permissions themselves, not from
                // grantResults, so a feature counts as granted only if all its permissions are
                // held now.
                boolean isGranted = PermissionUtil.hasPermissions(this.context, info.permissions);
                if (!isGranted) {
                    //记录被拒绝的功能
                    ExperimentConfig.getInstance(this.context)
                            .setBoolean(
                            "denied_feature_".concat(String.valueOf(feature)), true);
                } else {
                    //已授权,清除拒绝的标记
                    ExperimentConfig.getInstance(this.context).remove(
                            "denied_feature_".concat(String.valueOf(feature)));
                }
                if (!isGranted) {
                    // Detaching around the write keeps the change from reaching
                    // onSharedPreferenceChanged, which would report the feature as disabled to its
                    // listeners.
                    this.sharedPrefs.unregisterListener(this);
                    this.sharedPrefs.setBoolean(feature, false);
                    this.sharedPrefs.registerListener(this);
                    deniedInfos.add(info);
                } else {
                    notifyFeatureChanged(feature, info, true);
                }
            }
            // All features denied in this request share one toast.
            if (!deniedInfos.isEmpty()) {
                showDeniedToast(deniedInfos);
            }
        } else {
            SettingsCallbacks cb = this.requestCallbacks.get(requestCode);
            // A code that is neither pending nor registered throws; a registered callback stays
            // registered after it is called.
            if (cb == null) {
                throw new RuntimeException(new StringBuilder(33).append("Invalid request code: ")
                        .append(requestCode).toString());
            }
            cb.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showDeniedToast(List<FeatureInfo> featureInfoList) {
        // The toast text starts with the general denial line, followed by one line per feature
        // from its messageResId.
        StringBuilder message = new StringBuilder();
        message.append(this.context.getString(R.string.permissions_denied));
        for (FeatureInfo info : featureInfoList) {
            message.append('\n');
            message.append(this.context.getString(info.messageResId));
        }
        Toast.makeText(this.context, message.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Keys that name no known feature are ignored.
        FeatureInfo info = this.features.get(key);

        if (info != null) {
            boolean newValue = this.sharedPrefs.getBoolean(key, false);
            // Turning a feature off notifies listeners at once, without touching permissions.
            if (!newValue) {
                //功能被禁用
                notifyFeatureChanged(key, info, false);
            } else {
                ArrayList<String> missingPermissions = new ArrayList();
                // When permissions are missing, listeners get no enabled notice yet; it comes from
                // onRequestPermissionsResult once the request resolves and is granted.
                if (PermissionUtil.findMissingPermissions(this.context, info.permissions,
                        missingPermissions)) {
                    int requestCode = this.requestCodeCounter.incrementAndGet();
                    this.pendingRequests.put(requestCode, BitmapUtils.toArrayList(new String[] { key }));
                    launchPermissionRequest(requestCode, missingPermissions);
                } else {

                    notifyFeatureChanged(key, info, true);
                }
            }
        }
    }

    private static void notifyFeatureChanged(String featureName, FeatureInfo info,
            boolean isEnabled) {
        for (OnFeatureChangedListener listener : info.listeners) {
            listener.onFeatureChanged(featureName, isEnabled);
        }
    }

    //符合特色,判断是enabled，并判断权限
    public synchronized boolean isFeatureEnabled(int featureNameResourceId) {
        // A feature counts as enabled only when its preference is on and its permissions are
        // currently held.
        if (this.sharedPrefs.getBoolean(featureNameResourceId, false)) {
            return checkFeatureGranted(featureNameResourceId);
        }
        return false;
    }

    //检查功能的权限是否已授予
    private synchronized boolean checkFeatureGranted(int featureNameResourceId) {
        // May insert a placeholder entry with no permissions if the feature was never registered.
        FeatureInfo info = getOrCreateFeature(featureNameResourceId);
        return PermissionUtil.hasPermissions(this.context, info.permissions);
    }

    public synchronized void addFeatureListener(int featureNameResourceId,
            OnFeatureChangedListener listener) {
        UrgentSignalsProcessor.checkNotNull(listener);

        FeatureInfo info = getOrCreateFeature(featureNameResourceId);
        info.listeners.add(listener);
    }

    private FeatureInfo getOrCreateFeature(int featureNameResourceId) {
        String featureName = this.context.getString(featureNameResourceId);
        FeatureInfo info = this.features.get(featureName);
        if (info == null) {
            // Placeholders carry message resource 0 and the shared empty permission array.
            info = new FeatureInfo(0, NO_PERMISSIONS);
            this.features.put(featureName, info);
        }
        return info;
    }

    //获得丢失的权限
    public synchronized String[] getMissingPermissions() {
        ArrayList<String> missingPermissions = new ArrayList();
        for (Map.Entry<String, FeatureInfo> e : this.features.entrySet()) {
            // Features already waiting on a request are left out.
            if (!isPendingFeature(e.getKey())) {
                PermissionUtil.findMissingPermissions(this.context, e
                        .getValue().permissions, missingPermissions);
            }
        }
        return missingPermissions
                .toArray(new String[missingPermissions.size()]);
    }

    /**
     * Check if feature preferences are consistent with user-denied permissions.
     * Features that are enabled without their permissions granted get disabled.
     */
    //检查功能偏好是否与用户拒绝的权限一致.
    public synchronized void syncFeaturePreferences() {
        for (Map.Entry<String, FeatureInfo> e : this.features.entrySet()) {
            String featureName = e.getKey();
            if ((this.sharedPrefs.getBoolean(featureName, false)) &&
                    (!PermissionUtil.hasPermissions(this.context, e
                            .getValue().permissions))) {
                // Unlike the write in onRequestPermissionsResult, this one leaves the listener
                // attached, so onSharedPreferenceChanged can report the feature to its listeners
                // as disabled.
                this.sharedPrefs.setBoolean(featureName, false);
            }
        }
    }
}
