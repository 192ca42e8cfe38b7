/*
 * Records one wake-lock event as a set of values fixed at construction. It can be written to a
 * Parcel by writeToParcel or rendered as one tab-separated line by getDetails. The short
 * constructor fills in version code 1 and delegates to the full one. writeToParcel reads every
 * value back through the getters and writes numbered fields inside one header block.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

import unnamed.WakeLockEventBase;
import unnamed.WakeLockEventCreator;
import unnamed.ParcelWriter;

public final class WakeLockEvent extends WakeLockEventBase implements SafeParcelable {
  public static final Parcelable.Creator CREATOR = new WakeLockEventCreator();

  private final int pid;
  private final long timeMillis;
  private final String secondaryTag;
  private final List wakeLockNames;
  private final String tag;
  private final String hostPackage;
  private final long durationMillis;
  private int uid;
  private final String packageName;
  private final float cpuUsage;
  private final long elapsedTime;
  /**
   * Both constructors set this to -1 and no method in this class changes it, so getReferenceTime
   * returns -1 here.
   */
  private long referenceTime;
  private int eventType;
  private int versionCode;

  public WakeLockEvent(int versionCode, long timeMillis, int eventType, String tag, int pid,
      List wakeLockNames, String secondaryTag, long durationMillis, int uid, String hostPackage,
      String packageName, float cpuUsage, long elapsedTime) {
    this.versionCode = versionCode;
    this.timeMillis = timeMillis;
    this.eventType = eventType;
    this.tag = tag;
    this.hostPackage = hostPackage;
    this.pid = pid;
    this.referenceTime = -1;
    this.wakeLockNames = wakeLockNames;
    this.secondaryTag = secondaryTag;
    this.durationMillis = durationMillis;
    this.uid = uid;
    this.packageName = packageName;
    this.cpuUsage = cpuUsage;
    this.elapsedTime = elapsedTime;
  }

  /**
   * Convenience form that pins the version code to 1; all other arguments pass through in the same
   * order.
   */
  public WakeLockEvent(long timeMillis, int eventType, String tag, int pid,
      List wakeLockNames, String secondaryTag, long durationMillis, int uid, String hostPackage,
      String packageName, float cpuUsage, long elapsedTime) {
    this(1, timeMillis, eventType, tag, pid, wakeLockNames, secondaryTag, durationMillis, uid,
        hostPackage, packageName, cpuUsage, elapsedTime);
  }

  public float getCpuUsage() {
    return this.cpuUsage;
  }

  @Override
  public int getEventType() {
    return this.eventType;
  }

  @Override
  public long getTimeMillis() {
    return this.timeMillis;
  }

  public String getTag() {
    return this.tag;
  }

  public List getWakeLockNames() {
    return this.wakeLockNames;
  }

  public int getPid() {
    return this.pid;
  }

  @Override
  public long getReferenceTime() {
    return this.referenceTime;
  }

  public String getHostPackage() {
    return this.hostPackage;
  }

  public int getUid() {
    return this.uid;
  }

  public long getDurationMillis() {
    return this.durationMillis;
  }

  public String getSecondaryTag() {
    return this.secondaryTag;
  }

  public long getElapsedTime() {
    return this.elapsedTime;
  }

  public String getPackageName() {
    return this.packageName;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // 20293 is the id of the object header
    int headerStart = ParcelWriter.beginHeader(dest, 20293);
    ParcelWriter.writeInt(dest, 1, this.versionCode);
    ParcelWriter.writeLong(dest, 2, getTimeMillis());
    // Ids 3, 7 and 9 are not used, and referenceTime is not written at all, so a reader relying on
    // field ids sees only the values written here.
    ParcelWriter.writeString(dest, 4, getTag(), false);
    ParcelWriter.writeInt(dest, 5, getPid());
    List names = getWakeLockNames();
    // A null list is left out entirely rather than written as an empty field, so a reader finds no
    // field 6 in that case.
    if (names != null) {
      // The list gets its own nested header under id 6, closed with the start position returned
      // here.
      int listStart = ParcelWriter.beginHeader(dest, 6);
      dest.writeStringList(names);
      ParcelWriter.finishHeader(dest, listStart);
    }
    ParcelWriter.writeLong(dest, 8, getDurationMillis());
    ParcelWriter.writeString(dest, 10, getHostPackage(), false);
    ParcelWriter.writeInt(dest, 11, getEventType());
    ParcelWriter.writeString(dest, 12, getSecondaryTag(), false);
    ParcelWriter.writeString(dest, 13, getPackageName(), false);
    ParcelWriter.writeInt(dest, 14, getUid());
    float cpu = getCpuUsage();
    // field 15 holds a 4-byte float
    ParcelWriter.writeHeader(dest, 15, 4);
    dest.writeFloat(cpu);
    ParcelWriter.writeLong(dest, 16, getElapsedTime());
    ParcelWriter.finishHeader(dest, headerStart);
  }

  @Override
  public String getDetails() {
    StringBuilder sb = new StringBuilder();
    sb.append("\t").append(getTag())
        .append("\t").append(getPid())
        .append("\t").append(getWakeLockNames() == null ? "" :
            TextUtils.join(",", getWakeLockNames()))
        .append("\t").append(getUid())
        .append("\t").append(getHostPackage() == null ? "" : getHostPackage())
        .append("\t").append(getPackageName() == null ? "" : getPackageName())
        .append("\t").append(getCpuUsage());
    return sb.toString();
  }
}
