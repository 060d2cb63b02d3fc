/*
 * Holds one set of location-sharing settings as plain fields and carries them through an Android
 * Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor reached
 * through CREATOR reads them back in that same order. Apart from that the class has only a
 * no-argument constructor, a full constructor, getters, setters and toString, with no checks on
 * any value.
 */
package com.fentalix.java_beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class LocationSharing implements Parcelable {
 private int event;
 private int duration;
 private String startTime;
 private String stopTime;
 private int frequency;
 private int accuracyMode;
 private int minAccuracy;
 /**
  * Held by reference: the constructor, getter and setter all share the caller's array, so changes
  * to it on either side show up here, and it may be null.
  */
 private int[] skipDays;
 private int mode;
 private int minDisplacement;


 /**
  * Leaves every int at 0 and startTime, stopTime and skipDays at null until the setters are
  * called.
  */
 public LocationSharing(){}

 public LocationSharing(int event, int duration, String startTime, String stopTime, int frequency, int accuracyMode, int minAccuracy, int[] skipDays, int mode, int minDisplacement) {
  this.event = event;
  this.duration = duration;
  this.startTime = startTime;
  this.stopTime = stopTime;
  this.frequency = frequency;
  this.accuracyMode = accuracyMode;
  this.minAccuracy = minAccuracy;
  this.skipDays = skipDays;
  this.mode = mode;
  this.minDisplacement = minDisplacement;
 }

 public int getAccuracyMode() {
  return accuracyMode;
 }

 public int getDuration() {
  return duration;
 }

 public int getEvent() {
  return event;
 }

 public int getFrequency() {
  return frequency;
 }

 public int getMinAccuracy() {
  return minAccuracy;
 }

 public int getMinDisplacement() {
  return minDisplacement;
 }

 public int getMode() {
  return mode;
 }

 public int[] getSkipDays() {
  return skipDays;
 }

 public String getStartTime() {
  return startTime;
 }

 public String getStopTime() {
  return stopTime;
 }

 public void setAccuracyMode(int accuracyMode) {
  this.accuracyMode = accuracyMode;
 }

 public void setDuration(int duration) {
  this.duration = duration;
 }

 public void setEvent(int event) {
  this.event = event;
 }

 public void setFrequency(int frequency) {
  this.frequency = frequency;
 }

 public void setMinAccuracy(int minAccuracy) {
  this.minAccuracy = minAccuracy;
 }

 public void setMinDisplacement(int minDisplacement) {
  this.minDisplacement = minDisplacement;
 }

 public void setMode(int mode) {
  this.mode = mode;
 }

 public void setSkipDays(int[] skipDays) {
  this.skipDays = skipDays;
 }

 public void setStartTime(String startTime) {
  this.startTime = startTime;
 }

 public void setStopTime(String stopTime) {
  this.stopTime = stopTime;
 }

 @Override
 public String toString() {
  // Arrays.toString prints the array's values, such as "[1, 3]", or "null" when skipDays is null.
  return "LocationSharing{" +
          "event=" + event +
          ", duration=" + duration +
          ", startTime='" + startTime + '\'' +
          ", stopTime='" + stopTime + '\'' +
          ", frequency=" + frequency +
          ", accuracyMode=" + accuracyMode +
          ", minAccuracy=" + minAccuracy +
          ", skipDays=" + Arrays.toString(skipDays) +
          ", mode=" + mode +
          ", minDisplacement=" + minDisplacement +
          '}';
 }

 @Override
 public int describeContents() {
  // Returns 0 because none of the written fields is a file descriptor.
  return 0;
 }

 @Override
 public void writeToParcel(Parcel parcel, int i) {
  // The order of these writes is the format: the Parcel constructor must read the same types in
  // the same sequence, or values land in the wrong fields.
  parcel.writeInt(event);
  parcel.writeInt(duration);
  parcel.writeString(startTime);
  parcel.writeString(stopTime);
  parcel.writeInt(frequency);
  parcel.writeInt(accuracyMode);
  parcel.writeInt(minAccuracy);
  parcel.writeIntArray(skipDays);
  parcel.writeInt(mode);
  parcel.writeInt(minDisplacement);
 }

 /**
  * Android finds this static field by name when it rebuilds a LocationSharing from a Parcel;
  * createFromParcel hands the work to the Parcel constructor.
  */
 public static final Creator<LocationSharing> CREATOR = new Creator<LocationSharing>() {
  @Override
  public LocationSharing createFromParcel(Parcel parcel) {
   return new LocationSharing(parcel);
  }

  @Override
  public LocationSharing[] newArray(int i) {
   // Returns an array of i null slots for the Parcel machinery to fill.
   return new LocationSharing[i];
  }
 };

 /**
  * Reads in exactly the order writeToParcel wrote; swapping two reads would, for example, put
  * duration into event.
  */
 public LocationSharing(Parcel parcel) {
  event = parcel.readInt();
  duration = parcel.readInt();
  startTime = parcel.readString();
  stopTime = parcel.readString();
  frequency = parcel.readInt();
  accuracyMode = parcel.readInt();
  minAccuracy = parcel.readInt();
  // createIntArray reads the length that writeIntArray stored and then that many ints, so the
  // array comes back at its original size.
  skipDays = (parcel.createIntArray());
  mode = parcel.readInt();
  minDisplacement = parcel.readInt();
 }
}
