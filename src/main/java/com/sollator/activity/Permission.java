/*
 * Plain mutable holder for one permission entry: a title, an icon type, an on/off state and a
 * permission type. It has getters and setters for each, and a toString that prints all four
 * fields.
 */
package com.sollator.activity;

public class Permission {

    public String title;
    public int iconType;
    public boolean state;
    public int permissionType;

    public Permission(String title, int iconType, boolean state, int permissionType) {
        this.title = title;
        this.iconType = iconType;
        this.state = state;
        this.permissionType = permissionType;
    }

    public int getIconType() {
        return iconType;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isState() {
        return state;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "title='" + title + '\'' +
                ", iconType=" + iconType +
                ", state=" + state +
                ", permissionType=" + permissionType +
                '}';
    }
}
