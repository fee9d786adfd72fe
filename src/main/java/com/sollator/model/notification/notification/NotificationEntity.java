/*
 * Plain holder for one notification record, carrying its identifying, text, flag and severity
 * values. Every field is private and is read and written only through a getter and setter pair.
 * The setters perform no checks, so null strings and any severity number are stored as given. A
 * new instance holds id 0, null strings, false flags and severity 0 until the setters are called.
 */
package com.sollator.model.notification.notification;

public class NotificationEntity {
  private long id;
  private String key;
  private String category;
  private String title;
  private String subtitle;
  private String detail;
  private boolean pinned;
  private boolean grouped;
  private boolean archivable;
  private int severity;

  public String getCategory() {
    return category;
  }

  public String getDetail() {
    return detail;
  }

  public long getId() {
    return id;
  }

  public String getKey() {
    return key;
  }

  public int getSeverity() {
    return severity;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }

  public boolean isArchivable() {
    return archivable;
  }

  public boolean isGrouped() {
    return grouped;
  }

  public boolean isPinned() {
    return pinned;
  }

  public void setArchivable(final boolean archivable) {
    this.archivable = archivable;
  }

  public void setCategory(final String category) {
    this.category = category;
  }

  public void setDetail(final String detail) {
    this.detail = detail;
  }

  public void setGrouped(final boolean grouped) {
    this.grouped = grouped;
  }

  public void setId(final long id) {
    this.id = id;
  }

  public void setKey(final String key) {
    this.key = key;
  }

  public void setPinned(final boolean pinned) {
    this.pinned = pinned;
  }

  public void setSeverity(final int severity) {
    this.severity = severity;
  }

  public void setSubtitle(final String subtitle) {
    this.subtitle = subtitle;
  }

  public void setTitle(final String title) {
    this.title = title;
  }
}
