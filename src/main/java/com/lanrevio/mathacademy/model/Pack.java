/*
 * Holds a group of levels with a per-level point value, a completion status and a display
 * position. Progress is upserted into pack_progression: the row is updated by PACK_ID, and
 * inserted when none matched. Completing a pack also inserts an uncompleted progression row for
 * the pack at the next position, if that pack has none yet. Display names come from string
 * resources keyed by id, icon names are built from position, and parcelling writes the levels
 * through Level's own Parcelable code.
 */
package com.lanrevio.mathacademy.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.database.WAPContract;

import java.util.ArrayList;
import java.util.List;

public class Pack implements Parcelable{
    public static final int STATUS_COMPLETED = 1;
    public static final int STATUS_UNCOMPLETED = 0;

    @SerializedName ("i")
    private int mId;
    private String mName;
    @SerializedName ("s")
    private int mSize;
    @SerializedName ("p")
    private int mPoints;
    private int mStatus;
    private List<Level> mLevels;
    private int mPosition;
    private boolean mIsAvailable;
    /**
     * Level count used by getTotalPoints; it is set apart from mLevels and need not equal its
     * size.
     */
    private int mCountLevelInPack;


    public Pack(int id, int size, int points, int status) {
        mId = id;
        mSize = size;
        mPoints = points;
        mStatus = status;

        mLevels = new ArrayList<>();
    }

    public Pack(int id, int size, int points, int status, int position) {
        mId = id;
        // mName receives the position as text, but getName reads string resources instead. mName
        // is only written and read by the parcel code.
        mName = String.valueOf(position);
        mSize = size;
        mPoints = points;
        mStatus = status;
        mPosition = position;

        mLevels = new ArrayList<>();
    }

    /**
     * The level list is a new ArrayList holding the same Level objects, so changes to a level show
     * in both packs. The name comes from getName, which needs the pack_name resource.
     */
    public Pack(Pack pack) {
        mId = pack.getId();
        mName = pack.getName();
        mSize = pack.getSize();
        mPoints = pack.getPoints();
        mStatus = pack.getStatus();
        mPosition = pack.getPosition();
        mIsAvailable = pack.isAvailable();
        mCountLevelInPack = pack.getCountLevelInPack();

        mLevels =  new ArrayList<>(pack.getLevels());
    }

    public void addLevel(Level level) {
        mLevels.add(level);
    }

    public void addLevels(List<Level> listLevel) {
        mLevels.addAll(listLevel);
    }

    public void clearLevels() {
        mLevels.clear();
    }

    public void setCompleted() {
        // Only a status change triggers a database write and the unlock of the next pack.
        if (mStatus != Pack.STATUS_COMPLETED) {
            mStatus = Pack.STATUS_COMPLETED;
            saveProgression();
        }
    }

    /**
     * Save pack progression to database
     */
    public void saveProgression() {
        final ContentValues cv = new ContentValues(1);
        cv.put("STATUS", mStatus);

        final int rowUpdate = AppController.getInstance()
                .getContentResolver()
                .update(Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack_progression"), cv,
                        "PACK_ID = ?", new String[]{String.valueOf(mId)});
        // No progression row existed for this pack, so one is inserted with PACK_ID added to the
        // same values.
        if (rowUpdate == 0) {
            cv.put("PACK_ID", mId);
            AppController.getInstance()
                    .getContentResolver()
                    .insert(Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack_progression"), cv);
        }

        // Unlock next pack
        if (mStatus == Pack.STATUS_COMPLETED) {
            final Cursor data = AppController.getInstance()
                    .getContentResolver()
                    .query(Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack_unique"), new String[]{"_id"},
                            "POSITION = ? AND _id NOT IN (SELECT PACK_ID FROM PACK_PROGRESSION WHERE PACK_ID = _id)",
                            new String[]{String.valueOf(mPosition + 1)}, null);

            if (data.getCount() > 0) {
                data.moveToFirst();
                final ContentValues contentValues = new ContentValues(2);
                contentValues.put("STATUS", STATUS_UNCOMPLETED);
                contentValues.put("PACK_ID", data.getInt(data.getColumnIndexOrThrow("_id")));
                AppController.getInstance()
                        .getContentResolver()
                        .insert(Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack_progression"), contentValues);
            }

            // The cursor is closed whether or not a row was found.
            data.close();
        }
    }

    public void setCountLevelInPack(int countLevelInPack) {
        mCountLevelInPack = countLevelInPack;
    }
    public int getId() {
        return mId;
    }

    /**
     * Get name of pack from resources
     *
     * @return {@code String}
     */
    public String getName() {
        // getIdentifier returns 0 when no pack_name_<id> string exists, and getString(0) then
        // throws Resources.NotFoundException. getPackName catches that case.
        return AppController.getInstance()
                .getString(AppController.getInstance().getResources().getIdentifier(String.format("pack_name_%d", mId), "string",
                        AppController.getInstance().getPackageName()));
    }

    public int getSize() {
        return mSize;
    }

    public int getPoints() {
        return mPoints;
    }

    public List<Level> getLevels() {
        return mLevels;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isCompleted() {
        return mStatus == STATUS_COMPLETED;
    }

    public int getCountLevelInPack() {
        return mCountLevelInPack;
    }

    /**
     * Points per level times the level count; for example 10 points × 12 levels = 120.
     */
    public int getTotalPoints() { return mPoints * mCountLevelInPack; }

    public int getPosition() {
        return mPosition;
    }

    public String getResourceId() {
        // Positions are 0-based and padded to two digits: 0 gives ic_pack_01, 8 gives ic_pack_09,
        // 9 gives ic_pack_10.
        return mPosition < 9 ? String.format("ic_pack_0%d", (mPosition + 1)) : String.format("ic_pack_%d", (mPosition + 1));
    }

    public String getBigResourceId() {
        return mPosition < 9 ? String.format("ic_pack_0%d_big", (mPosition + 1)) : String.format("ic_pack_%d_big", (mPosition + 1));
    }

    /**
     * Static method
     * Get name of pack by @{@code id}
     *
     * @param context {@code context} {@code Context}
     * @param id      {@code context} {@code int}
     *
     * @return {@code string} {@code String}
     */
    public static String getPackName(Context context, int id) {
        String string;

        try {
            string = context.getString(context.getResources().getIdentifier(String.format("pack_name_%d", id), "string",
                    context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // Falls back to the numeric id as the name when no string resource exists.
            string = String.valueOf(id);
        }

        return string;
    }

    public void setAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public static final Parcelable.Creator
            CREATOR = new Parcelable.Creator() {
        @Override
        public Pack createFromParcel(Parcel in) {
            return new Pack(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Pack[size];
        }
    };

    public Pack(Parcel in) {
        // readTypedList fills a list it is given, so the list must exist before getFromParcel
        // runs.
        mLevels = new ArrayList<>();
        getFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match getFromParcel exactly. mIsAvailable is not written, so a restored
        // pack stays unavailable until setAvailable is called.
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeInt(mSize);
        dest.writeInt(mPoints);
        dest.writeInt(mStatus);
        // Each Level is written by its own writeToParcel and read back through Level.CREATOR.
        dest.writeTypedList(mLevels);
        dest.writeInt(mPosition);
        dest.writeInt(mCountLevelInPack);
    }

    public void getFromParcel(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mSize = in.readInt();
        mPoints = in.readInt();
        mStatus = in.readInt();
        in.readTypedList(mLevels, Level.CREATOR);
        mPosition = in.readInt();
        mCountLevelInPack = in.readInt();
    }
}
