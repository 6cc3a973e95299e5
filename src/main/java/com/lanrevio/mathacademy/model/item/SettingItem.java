/*
 * Describes one entry of a settings list: a kind from TypeSettingItem, a title, a drawable
 * resource id and an optional text value. The three-argument constructor leaves the value null,
 * while the four-argument one supplies it. The kind has no setter, so it stays fixed after
 * construction; the title, drawable and value can all be replaced.
 */
package com.lanrevio.mathacademy.model.item;

public class SettingItem {

    public enum TypeSettingItem {
        TYPE_SOUND, TYPE_LOCALE, TYPE_TUTO, TYPE_SYNCHRO, TYPE_RATE_APP, TYPE_INVITE_APP, TYPE_CONTACT
    }

    // ------------------------------------------------------------------------
    // Private Variables
    // ------------------------------------------------------------------------

    private TypeSettingItem mType;
    private String mTitle;
    /**
     * An int resource identifier stored as passed in; it is not checked against any resource here.
     */
    private int mDrawableResource;
    /**
     * Optional extra text for the entry; null when built with the three-argument constructor or
     * after setValue(null).
     */
    private String mValue;

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    public SettingItem(TypeSettingItem type, String title, int drawableRes) {
        mType = type;
        mTitle = title;
        mDrawableResource = drawableRes;
        // Matches the field's default, so getValue returns null for entries built this way.
        mValue = null;
    }

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    public SettingItem(TypeSettingItem type, String title, int drawableRes, String value) {
        mType = type;
        mTitle = title;
        mDrawableResource = drawableRes;
        // Stored as given, null included, so passing null here gives the same entry as the
        // three-argument constructor.
        mValue = value;
    }

    // ------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------


    public String getTitle() {
        return mTitle;
    }

    public int getDrawableResource() {
        return mDrawableResource;
    }

    public String getValue() {
        return mValue;
    }

    public TypeSettingItem getType() {
        return mType;
    }

    // ------------------------------------------------------------------------
    // Setters
    // ------------------------------------------------------------------------


    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDrawableResource(int drawable) {
        mDrawableResource = drawable;
    }

    /**
     * Can also add a value to an entry that was created without one.
     */
    public void setValue(String value) {
        mValue = value;
    }
}
