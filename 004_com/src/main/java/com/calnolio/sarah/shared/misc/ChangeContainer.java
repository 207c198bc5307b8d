/*
 * Records one change to an owning object: owner name, class, id, user, time and a short reason,
 * plus an arbitrary extra object. Three raw-typed comparators sort such records by time, by user
 * name or by short reason, and the latter two break ties by time. equals and hashCode cover all
 * seven fields.
 */
package com.calnolio.sarah.shared.misc;

import java.io.Serializable;
import java.util.Comparator;

import ln.base_data.time.point.DateTime;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * last change Container
 */
public class ChangeContainer implements Serializable {
  /**
   * Raw Comparator that casts each argument to ChangeContainer, so sorting a collection that holds
   * other types throws ClassCastException. It orders records by ascending DateTime.
   */
  public final static Comparator DAYTIME_COMPARATOR = (o, o1) -> {
      ChangeContainer co =  (ChangeContainer)o;
      ChangeContainer co1 =  (ChangeContainer)o1;
      return co.getDateTime().compareTo(co1.getDateTime());
  };

  public final static Comparator USERNAME_COMPARATOR = (o, o1) -> {
      ChangeContainer co =  (ChangeContainer)o;
      ChangeContainer co1 =  (ChangeContainer)o1;
      // Names are compared with String.compareTo, so the ordering is case-sensitive. Equal names,
      // such as two entries by the same user, fall back to time order.
      int ret = co.getUserName().compareTo(co1.getUserName());
      if(ret == 0)
          ret = DAYTIME_COMPARATOR.compare(o, o1);
      return ret;
  };

  public final static Comparator SHORTMESSAGE_COMPARATOR = (o, o1) -> {
      ChangeContainer co =  (ChangeContainer)o;
      ChangeContainer co1 =  (ChangeContainer)o1;
      // Follows the same pattern as the user comparator: reasons are compared with
      // String.compareTo, and ties are broken by ascending time.
      int ret = co.getShortReason().compareTo(co1.getShortReason());
      if(ret == 0)
          ret = DAYTIME_COMPARATOR.compare(o, o1);
      return ret;
  };



  private String ownerName;
  private String className;
  private long ownerID;
  private String userName;
  private DateTime dateTime;
  private String shortReason;
  /**
   * Opaque extra payload. It takes part in equals and hashCode, so its own equals decides whether
   * two records match.
   */
  private Object userDefinedObject;

  public ChangeContainer(String ownerName, String className, long ownerID, String userName, @NotNull DateTime dateTime, String shortReason, Object userDefinedObject) {
    this.ownerName = ownerName;
    this.className = className;
    this.ownerID = ownerID;
    this.userName = userName;
    this.dateTime = dateTime;
    this.shortReason = shortReason;
    this.userDefinedObject = userDefinedObject;
  }

  public Object getUserDefinedObject() {
    return userDefinedObject;
  }

  public String getOwnerName() {
    return ownerName;
  }

  public String getClassName() {
    return className;
  }

  public String getUserName() {
    return userName;
  }

  @NotNull
  public DateTime getDateTime() {
    return dateTime;
  }

  public String getShortReason() {
    return shortReason;
  }

  public long getOwnerID() {
    return ownerID;
  }

  @Override
  public String toString() {
    // Produces "ownerID, userName, formatted time, shortReason". Owner name, class and the extra
    // object are left out.
    StringBuffer buffer = new StringBuffer();
    buffer.append(ownerID);
    buffer.append(", ");
    buffer.append(userName);
    buffer.append(", ");
    // The time is formatted with the current data format context, so the resulting text depends on
    // the active locale.
    buffer.append(dateTime.format(BaseLocaleManager.getDataFormatContext()).stringValue());
    buffer.append(", ");
    buffer.append(shortReason);
    return buffer.toString();
  }

  /**
   * Two change containers are equal if all attributes are equal.
   * @param o ChangeContainer
   * @return true, if all attributes are equal
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ChangeContainer that = (ChangeContainer) o;

    if (ownerID != that.ownerID) return false;
    if (className != null ? !className.equals(that.className) : that.className != null)
      return false;
    // dateTime is compared without a null guard because it is declared non-null at construction.
    if (!dateTime.equals(that.dateTime)) return false;
    if (ownerName != null ? !ownerName.equals(that.ownerName) : that.ownerName != null) return false;
    if (shortReason != null ? !shortReason.equals(that.shortReason) : that.shortReason != null)
      return false;
    if (userDefinedObject != null ? !userDefinedObject.equals(that.userDefinedObject) : that.userDefinedObject != null)
      return false;
    if (userName != null ? !userName.equals(that.userName) : that.userName != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    // Uses the usual 31-multiplier hash over the same fields that equals compares, with 0 for each
    // null field, so equal records produce equal hashes.
    result = (ownerName != null ? ownerName.hashCode() : 0);
    result = 31 * result + (className != null ? className.hashCode() : 0);
    // Folds the long id into an int by XOR of its high and low halves, as Long.hashCode does; for
    // example, id 1 yields 1.
    result = 31 * result + (int) (ownerID ^ (ownerID >>> 32));
    result = 31 * result + (userName != null ? userName.hashCode() : 0);
    result = 31 * result + dateTime.hashCode();
    result = 31 * result + (shortReason != null ? shortReason.hashCode() : 0);
    result = 31 * result + (userDefinedObject != null ? userDefinedObject.hashCode() : 0);
    return result;
  }
}
