package com.google.android.apps.inputmethod.libs.framework.core;

import android.os.SystemClock;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import java.util.Arrays;

import unnamed.DebugFlags;
import unnamed.DebugStringBuilder;
import unnamed.ObjectPool;
import unnamed.BoundedObjectPool;

/**
 * Simple data structure that represents a key or action.
 * <p>
 * Events are pooled: use {@link #obtain()} to get one and {@link #recycle()} to return it.
 */
public final class Event implements Recyclable {

    // Object pool for Event
    private static ObjectPool<Event> sPool = new BoundedObjectPool<Event>(5);
    /**
     * Array pools cover lengths 1 through 10; longer arrays are always freshly allocated and never
     * pooled.
     */
    private static final int MAX_POOLED_ARRAY_SIZE = 10;

    // Pools used to reuse KeyData[], indexed by array length - 1
    @SuppressWarnings("unchecked")
    private static ObjectPool<KeyData[]>[] keyDataPools
            = new BoundedObjectPool[MAX_POOLED_ARRAY_SIZE];

    // Pools used to reuse float[], indexed by array length - 1
    @SuppressWarnings("unchecked")
    private static ObjectPool<float[]>[] floatArrayPools
            = new BoundedObjectPool[MAX_POOLED_ARRAY_SIZE];

    /**
     * The key data associated with this event. There may be more than one KeyData
     * associated with an Event.
     */
    //指定键盘按键数据列表
    public KeyData[] keyDatas;

    /**
     * An array parallel to {@link #keyDatas} that stores corresponding scores.
     */
    //分数浮点数
    public float[] scores;

    /**
     * Meta key mask of this event, e.g. for tracking alt, shift and/or ctrl.
     */
    //位掩码值
    public int metaKeyMask;

    /**
     * The time at which the Action took place. This value is relative to
     * {@link SystemClock#uptimeMillis()}.
     * <p>
     * Defaults to 0.
     */
    public long eventTime;

    /**
     * The number of times that a key repeated due to being held down.
     * <p>
     * Defaults to 0.
     */
    public int repeatCount;

    /**
     * The object from which the event came, or null if no such source is available.
     */
    //创建或发送事件的对象
    public Object sourceIndicator;

    /**
     * The action of this event. {@link #obtain()} sets it to {@link Action#PRESS}.
     */
    public Action action;

    /**
     * The x-coordinate of this event.
     * <p>
     * Defaults to {@link Float#NaN}.
     */
    public float x = Float.NaN;

    /**
     * The y-coordinate of this event.
     * <p>
     * Defaults to {@link Float#NaN}.
     */
    public float y = Float.NaN;

    /**
     * This event's pressure.
     * <p>
     * Defaults to {@link Float#NaN}.
     */
    public float pressure = Float.NaN;

    /**
     * This event's device id.
     * <p>
     * Defaults to 0.
     */
    public int deviceId;

    /**
     * This event's type.
     * <p>
     * Defaults to 0.
     */
    public int eventType;

    /**
     * This event's {@link SoftKeyDef}. This field may be null.
     */
    //该事件的按键定义
    public SoftKeyDef softKeyDef;

    /**
     * Creates a new Event.
     */
    private Event() {
    }

    /**
     * For the single keyData-score pair passed in, substitutes its data into
     * this Event's {@link #keyDatas} and {@link #scores} field, substituting whatever data was
     * stored in those fields previously.
     * 将特定的keydata-score设置到Event中来,替代Event本身的keydata-score
     */
    public final Event setKeyData(KeyData keyData) {
        // Returns any previous arrays to their pools first, so replacing the key data leaks no
        // pooled array.
        releaseArrays();

        KeyData[] keyDatas = obtainKeyDataArray(1);
        keyDatas[0] = keyData;
        this.keyDatas = keyDatas;

        float[] scores = obtainFloatArray(1);
        // A pooled float array may still hold an old score, so the single score is reset to 0
        // explicitly.
        scores[0] = 0F;
        this.scores = scores;

        validateKeyDataAndScores();
        return this;
    }

    //验证keyDatas和scores
    public final void validateKeyDataAndScores() {
        int keyDataLength = (keyDatas != null) ? keyDatas.length : 0;
        int scoreLength = (scores != null) ? scores.length : 0;
        if (keyDataLength != scoreLength) {
            throw new IllegalArgumentException("Invalid keyData or scores");
        }
    }

    /**
     * Returns the first keyData, or null if there is none.
     */
    public final KeyData getKeyData() {
        // Throws ArrayIndexOutOfBoundsException if keyDatas is a zero-length array.
        return keyDatas == null || keyDatas[0] == null? null : keyDatas[0];
    }

    /**
     * Stamps an event as happening at the moment that this method is called.
     * eventTime is assigned the result of {@link SystemClock#uptimeMillis()}.
     */
    public final Event stampEventTime() {
        eventTime = SystemClock.uptimeMillis();
        return this;
    }

    /**
    * Sets this Event with the x and y position, and returns this Event.
     */
    //使用x和y位置设置此事件,并返回此事件
    public final Event setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    /**
     * Returns a stamped Event that wraps the given KeyData.
     * 包装特定的KEYDATA,并返回给事件,该事件的激发时间为当前时间.
     */
    public static Event obtainWithKeyData(KeyData keyData) {
        return obtain().stampEventTime().setKeyData(keyData);
    }

    //获得另一个事件的拷贝,使用一个新的对象来复制其数据
    public static Event obtainCopy(Event other) {
        // The copy shares the KeyData objects and source references; only the two arrays are new.
        Event result = obtain();

        result.action = other.action;

        // keyDatas and scores
        KeyData[] thatKeyDatas = other.keyDatas;
        // A missing keyDatas or scores array stays null in the copy.
        if (thatKeyDatas != null) {
            int length = thatKeyDatas.length;
            KeyData[] keyDatas = obtainKeyDataArray(length);
            System.arraycopy(thatKeyDatas, 0, keyDatas, 0, length);
            result.keyDatas = keyDatas;
        }

        float[] thatScores = other.scores;
        if (thatScores != null) {
            int length = thatScores.length;
            float[] scores = obtainFloatArray(length);
            System.arraycopy(thatScores, 0, scores, 0, length);
            result.scores = scores;
        }

        //复制所有其他成员字段.
        // Copy all other member fields
        result.metaKeyMask = other.metaKeyMask;
        result.eventTime = other.eventTime;
        result.repeatCount = other.repeatCount;
        result.sourceIndicator = other.sourceIndicator;

        result.x = other.x;
        result.y = other.y;
        result.pressure = other.pressure;
        result.deviceId = other.deviceId;
        result.eventType = other.eventType;
        result.softKeyDef = other.softKeyDef;
        return result;
    }

    /**
     * Returns a new or reused Event.
     */
    public static Event obtain() {
        Event event = sPool.acquire();
        if (event == null) {
            event = new Event();
        }

        // action needs a valid value before returning
        event.action = Action.PRESS;

        return event;
    }

    @Override
    public final void recycle() {
        // Arrays go back to their pools before this event is released, so a later holder of this
        // Event never shares them.
        releaseArrays();

        // Set all fields to their default values
        metaKeyMask = 0;
        eventTime = 0;
        repeatCount = 0;
        sourceIndicator = null;
        action = null;
        x = Float.NaN;
        y = Float.NaN;
        pressure = Float.NaN;
        deviceId = 0;
        eventType = 0;
        softKeyDef = null;
        sPool.release(this);
    }

    //释放数组
    public final void releaseArrays() {
        if (keyDatas != null) {
            //先将keyDatas中的所有元素设置为空,然后按其长度放回对应的池中
            KeyData[] toRelease = keyDatas;
            // Clears references so pooled arrays do not keep KeyData objects alive; float arrays
            // are not cleared.
            Arrays.fill(toRelease, null);
            if (toRelease.length <= MAX_POOLED_ARRAY_SIZE) {
                // A zero-length array gives index -1 here and throws
                // ArrayIndexOutOfBoundsException.
                int i = toRelease.length - 1;
                // The pool arrays are static and shared by all events, so lazy creation and
                // release are guarded by one lock per array type.
                synchronized (keyDataPools) {
                    if (keyDataPools[i] == null) {
                        keyDataPools[i] = new BoundedObjectPool<KeyData[]>(5);
                    }
                    keyDataPools[i].release(toRelease);
                }
            }
            keyDatas = null;
        }
        if (scores != null) {
            float[] toRelease = scores;
            if (toRelease.length <= MAX_POOLED_ARRAY_SIZE) {
                int i = toRelease.length - 1;
                synchronized (floatArrayPools) {
                    if (floatArrayPools[i] == null) {
                        floatArrayPools[i] = new BoundedObjectPool<float[]>(5);
                    }
                    floatArrayPools[i].release(toRelease);
                }
            }
            scores = null;
        }
    }

    //获得一个key数组
    public static KeyData[] obtainKeyDataArray(int length) {
        // A length of 0 or less reaches index -1 below and throws rather than returning an empty
        // array.
        if (length > MAX_POOLED_ARRAY_SIZE) {
            return new KeyData[length];
        }
        KeyData[] ret = null;
        int i = length - 1;
        synchronized (keyDataPools) {
            if (keyDataPools[i] != null) {
                ret = keyDataPools[i].acquire();
            }
        }
        // An empty or never-created pool falls back to a new array of the requested length.
        return ret != null ? ret : new KeyData[length];
    }

    //获得一个float数组
    public static float[] obtainFloatArray(int length) {
        if (length > MAX_POOLED_ARRAY_SIZE) {
            return new float[length];
        }
        float[] ret = null;
        int i = length - 1;
        synchronized (floatArrayPools) {
            if (floatArrayPools[i] != null) {
                ret = floatArrayPools[i].acquire();
            }
        }
        return ret != null ? ret : new float[length];
    }

    @Override
    public final String toString() {
        if (!DebugFlags.enabled) {
            return super.toString();
        }

        Class<? extends Event> clazz = getClass();
        DebugStringBuilder stringBuilder = new DebugStringBuilder(clazz.getSimpleName());
        stringBuilder.add("action", this.action)
                .add(
                "metaKeyMask", String.format("0x%08x", this.metaKeyMask))
                .add("time", String.valueOf(this.eventTime))
                .add("repeatCount", this.repeatCount)
                .add("sourceIndicator", sourceIndicator)
                .add("x", this.x).add("y", this.y).add("pressure", this.pressure)
                .add("deviceId", this.deviceId)
                .add("eventType", this.eventType)
                .add("softKeyDef", softKeyDef);

        if (this.keyDatas != null) {
            // Loops over scores.length while indexing keyDatas, relying on both arrays having the
            // same length.
            for (int i = 0; i < scores.length; i++) {
                stringBuilder
                .add(new StringBuilder(20).append("keyData[").append(i).append("]").toString(),
                        this.keyDatas[i])
                .add(new StringBuilder(18).append("score[").append(i).append("]").toString(),
                        this.scores[i]);
            }
        }
        return stringBuilder.toString();
    }
}
