/*
 * Holds one puzzle level: a grid of cell strings, the accepted answer expressions and a list of
 * solution entries. It is built either from Gson JSON strings or from a Parcel. Progress (status,
 * indications used, solution used) lives in memory and is written to the level_progression table
 * through the content resolver: rows are updated by LEVEL_ID, and a row is inserted when none
 * matched. checkAnswer evaluates the player's expression with MathExpr and matches it against
 * every stored answer. writeToParcel and getFromParcel must keep the same field order.
 */
package com.lanrevio.mathacademy.model;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.utils.AppLog;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Level implements Parcelable {
    public static final int STATUS_UNRESOLVED = 0;
    public static final int STATUS_RESOLVED = 1;
    public static final int INVALID_WORD = -1;

    /**
     * Gson reads these fields from one-letter JSON keys; fields below without an annotation are
     * runtime state set through constructors and setters.
     */
    @SerializedName ("i")
    private int mId;
    @SerializedName ("g")
    private String[][] mGrid;
    @SerializedName ("a")
    private String[] mAnswersArray;
    @SerializedName ("c")
    private ArrayList<int[][]> mSolutionArray;
    @SerializedName ("f")
    private float mFindBy;
    @SerializedName ("p")
    private int mPackId;
    private int mStatus;
    private int mPosition;
    private int mIndications;
    private boolean mIsAvailable;
    private boolean mSolutionUsed;

    /**
     * The grid and answers JSON must be non-null arrays, because the normalisation loops below
     * dereference every row and string and would throw NullPointerException otherwise.
     */
    public Level(int id, String grid, String answersArray, int status, int indications, float findBy,
                 String solutionArray, boolean solutionUsed) {
        mId = id;

        Gson gson = new Gson();

        mGrid = gson.fromJson(grid, String[][].class);
        mAnswersArray = gson.fromJson(answersArray, String[].class);

        // The anonymous TypeToken subclass keeps the generic type ArrayList<int[][]>, which a
        // plain class literal cannot express after erasure.
        Type listType = new TypeToken<ArrayList<int[][]>>() {}.getType();
        mSolutionArray = gson.fromJson(solutionArray, listType);

        // Every '*' in a cell becomes 'x', so "3*4" is stored as "3x4". The pattern is escaped
        // because replaceAll takes a regex.
        for (int i = 0; i < mGrid.length; i++) {
            for (int j = 0; j < mGrid[i].length; j++) {
                mGrid[i][j] = mGrid[i][j].replaceAll("\\*", "x");
            }
        }

        // Answers get the same rewrite, so stored answers and grid cells both use 'x' for
        // multiplication.
        for (int i = 0; i < mAnswersArray.length; i++) {
            mAnswersArray[i] = mAnswersArray[i].replaceAll("\\*", "x");
        }

        mStatus = status;
        mIndications = indications;
        mFindBy = findBy;
        mSolutionUsed = solutionUsed;
    }

    /**
     * Save level progression to database
     *
     * @param saveIndications {@code boolean}
     */
    public void saveProgression(boolean saveIndications) {
        final ContentValues cv = new ContentValues(3);
        cv.put("STATUS", mStatus);

        // When false, the update leaves the row's existing INDICATIONS value untouched. A freshly
        // inserted row then gets no INDICATIONS from this call.
        if (saveIndications) {
            cv.put("INDICATIONS", mIndications);
        }

        int rowUpdate = AppController.getInstance()
                .getContentResolver()
                .update(Uri.parse(WAPContract.BASE_CONTENT_URI + "/level_progression"), cv,
                        "LEVEL_ID = ?", new String[]{String.valueOf(mId)});

        // No row matched LEVEL_ID, so the same values plus LEVEL_ID are inserted. This makes the
        // update followed by an insert behave as an upsert.
        if (rowUpdate == 0) {
            cv.put("LEVEL_ID", mId);
            AppController.getInstance()
                    .getContentResolver()
                    .insert(Uri.parse(WAPContract.BASE_CONTENT_URI + "/level_progression"), cv);
        }
    }

    /**
     * Use solution at this level
     */
    public void useSolution() {
        // The flag is set in memory before the write and persisted together with the current
        // status. The indication count is not saved here.
        mSolutionUsed = true;

        final ContentValues cv = new ContentValues(3);
        cv.put("STATUS", mStatus);
        cv.put("SOLUTION_USED", mSolutionUsed ? 1 : 0);

        int rowUpdate = AppController.getInstance()
                .getContentResolver()
                .update(Uri.parse(WAPContract.BASE_CONTENT_URI + "/level_progression"), cv,
                        "LEVEL_ID = ?", new String[]{String.valueOf(mId)});

        if (rowUpdate == 0) {
            cv.put("LEVEL_ID", mId);
            AppController.getInstance()
                    .getContentResolver()
                    .insert(Uri.parse(WAPContract.BASE_CONTENT_URI + "/level_progression"), cv);
        }
    }

    /**
     * Check if answer is in array of answers
     *
     * @param answer {@code String}
     *
     * @return indexes of matching answers, or {@code null} if none matches or the answer can't be evaluated
     */
    public ArrayList<Integer> checkAnswer(String answer) {
        ArrayList<Integer> listIndex = new ArrayList<>();

        final int evaluteAnswer;
        // The player's expression is evaluated first, and any exception returns null. Causes
        // include a non-numeric token, an unknown operator, or division by zero.
        // isSameOperandAndOperator expects expressions that evaluate.
        try {
            evaluteAnswer = MathExpr.evaluate(answer);
        } catch (Exception e) {
            return null;
        }

        for (int i = 0; i < mAnswersArray.length; i++) {
            AppLog.d("[LEVEL] MathExpr.evaluate(mAnswersArray[i]): " + MathExpr.evaluate(mAnswersArray[i]));
            AppLog.d("[LEVEL] MathExpr.isSameOperandAndOperator(answer, mAnswersArray[i]): " +
                    MathExpr.isSameOperandAndOperator(answer, mAnswersArray[i]));

            // A match needs both the same integer value and the same multiset of tokens. Player
            // "4x3" against stored "3x4" gives 12 and {4,x,3} on both sides, so it matches. "6x2"
            // also gives 12 but has different tokens, so it does not. Stored answers are evaluated
            // outside the try, so an invalid stored answer throws here.
            if ((evaluteAnswer == MathExpr.evaluate(mAnswersArray[i]))
                    && MathExpr.isSameOperandAndOperator(answer, mAnswersArray[i])) {
                // Save index word found
                listIndex.add(i);
                AppLog.d("[LEVEL] i: " + i);
            }
        }

        // If no word added
        if (listIndex.size() == 0) {
            // An empty result is turned into null, so callers test for null. Several indexes come
            // back when several stored answers match.
            listIndex = null;
        }

        return listIndex;
    }

    /**
     * Use indication in level
     */
    public void useIndication() {
        // Counted only in memory; it reaches the database when saveProgression(true) runs, for
        // example from setResolved.
        mIndications++;
    }

    /**
     * Set level resolved and save progression
     */
    public void setResolved() {
        // The guard skips the write when the level is already resolved, so repeated calls cost no
        // database access.
        if (mStatus != Level.STATUS_RESOLVED) {
            mStatus = Level.STATUS_RESOLVED;
            saveProgression(true);
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getId() {
        return mId;
    }

    public String[][] getGrid() {
        return mGrid;
    }

    /**
     * The serialised grid carries the 'x' form, since the constructor has already rewritten '*'.
     */
    public String getGridJson() {
        Gson gson = new Gson();
        return gson.toJson(mGrid);
    }

    public String[] getAnswersArray() {
        return mAnswersArray;
    }

    public String getAnswersArrayJson() {
        Gson gson = new Gson();
        return gson.toJson(mAnswersArray);
    }

    public int getPackId() {
        return mPackId;
    }

    public int getPosition() { return mPosition; }

    public boolean isResolved() {
        return mStatus == STATUS_RESOLVED;
    }

    public int getIndications() {
        return mIndications;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public float getFindBy() {
        return mFindBy;
    }

    public ArrayList<int[][]> getSolutionArray() {
        return mSolutionArray;
    }

    public String getSolutionArrayJson() {
        Gson gson = new Gson();
        return gson.toJson(mSolutionArray);
    }

    public boolean isSolutionUsed() {
        return mSolutionUsed;
    }

    public void setAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    /**
     * Display grid level
     */
    public void displayGrid() {
        AppLog.d("#######################");
        AppLog.d("# GRID");
        AppLog.d("#######################");
        for (int i = 0; i < mGrid.length; i++) {
            StringBuilder line = new StringBuilder();

            for (int j = 0; j < mGrid[i].length; j++) {
                line.append(mGrid[i][j]);
                if (j < (mGrid[i].length - 1)) {
                    line.append(" | ");
                }
            }

            AppLog.d(line.toString());
        }
    }

    public static final Parcelable.Creator
            CREATOR = new Parcelable.Creator() {
        @Override
        public Level createFromParcel(Parcel in) {
            return new Level(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Level[size];
        }
    };

    /**
     * Only the fields written by writeToParcel are restored. mPackId and mIsAvailable keep their
     * defaults of 0 and false.
     */
    public Level(Parcel in) {
        getFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ID
        dest.writeInt(mId);

        // Grid
        final int gridSize = mGrid.length;
        // The row count is written first, then each row as its own string array, so rows of
        // different lengths survive the round trip.
        dest.writeInt(gridSize);
        for (int i = 0; i < gridSize; i++) {
            dest.writeStringArray(mGrid[i]);
        }

        // Answer array
        dest.writeStringArray(mAnswersArray);

        // Position
        dest.writeInt(mPosition);

        // Status
        dest.writeInt(mStatus);

        // Indications
        dest.writeInt(mIndications);

        // FindBy
        dest.writeFloat(mFindBy);

        // Solution used
        dest.writeByte((byte) (mSolutionUsed ? 1 : 0));

        // List size
        final int countWord = mSolutionArray.size();
        // The solution list is written in three parts: the entry count, then the pair count of
        // each entry, then every pair as its own int array.
        dest.writeInt(countWord);

        // List's elements size
        final int[] countLettersByWord = new int[countWord];
        for (int i = 0; i < countWord; i++) {
            countLettersByWord[i] = mSolutionArray.get(i).length;
        }
        dest.writeIntArray(countLettersByWord);

        // List's elements
        for (int i = 0; i < countWord; i++) {
            for (int j = 0; j < countLettersByWord[i]; j++) {
                dest.writeIntArray(mSolutionArray.get(i)[j]);
            }
        }
    }

    public void getFromParcel(Parcel in) {
        // ID
        mId = in.readInt();

        // Grid
        int gridSize = in.readInt();
        // The square allocation is only a placeholder; each row is replaced by the array read from
        // the parcel.
        mGrid = new String[gridSize][gridSize];
        for (int i = 0; i < gridSize; i++) {
            mGrid[i] = in.createStringArray();
        }

        // Answer array
        mAnswersArray = in.createStringArray();

        // Position
        mPosition = in.readInt();

        // Status
        mStatus = in.readInt();

        // Indications
        mIndications = in.readInt();

        // FindBy
        mFindBy = in.readFloat();

        // Solution used
        mSolutionUsed = in.readByte() != 0;

        // List size
        final int countWord = in.readInt();

        // List's elements size
        final int[] countLettersByWord = new int[countWord];
        // Parcel.readIntArray fills an existing array and throws when the stored length differs,
        // so the destination is sized from countWord read just before.
        in.readIntArray(countLettersByWord);

        // List's elements
        mSolutionArray = new ArrayList<>(countWord);
        for (int i = 0; i < countWord; i++) {
            // Each pair is allocated with length 2, so the read below succeeds only when every
            // written pair held exactly two ints.
            mSolutionArray.add(new int[countLettersByWord[i]][2]);
            for (int j = 0; j < countLettersByWord[i]; j++) {
                in.readIntArray(mSolutionArray.get(i)[j]);
            }
        }
    }
}
