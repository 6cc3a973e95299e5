/*
 * Tracks one player's progress through a pack: which answers of the current level are found, how
 * many characters each answer has had revealed, and which solution word is shown. It moves level
 * by level. When every level of the pack is resolved, isLevelResolved loads the next pack and its
 * levels from the content provider, and hasNewPackUnlocked later switches to that pack.
 * isLevelResolved must run before hasNewPackUnlocked or isEndGame, because it sets the state they
 * read. The indication counts are shared by useIndication, the two getAll methods and
 * canDisplaySolution. The whole state is written to a Parcel and rebuilt from one.
 */
package com.lanrevio.mathacademy.model;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.manager.AppEventFacebookManager;
import com.lanrevio.mathacademy.manager.PlayerManager;

import java.util.ArrayList;
import java.util.List;

public class Game implements Parcelable {
    private Pack mPack;
    private Level mLevel;
    private int mNumLevel;
    /**
     * One flag per answer of the current level, indexed like the level's answers array;
     * getIndexOfGoodWord sets the flags.
     */
    private boolean[] mAnswersFindArray;
    /**
     * Per answer, the number of items revealed so far; it is also the 1-based index of the last
     * revealed item.
     */
    private int[] mCountIndicationsByWordsList;
    /**
     * Set by isLevelResolved and cleared by moveToNextPack; mNextPack holds the pack loaded for
     * that switch.
     */
    private boolean mHasNewPackUnlocked;
    private Pack mNextPack;
    private String mNameLastPack;
    /**
     * The value -1 means no solution word is selected; nextCoordinatesSolution advances it.
     */
    public int mIndexWordSolution = -1;

    public Game(Parcel in) {
        getFromParcel(in);

    }

    /**
     * numLevel is a zero-based index into the pack's levels; both tracking arrays start all false
     * or zero, sized to the level's answer count.
     */
    public Game(Pack pack, int numLevel) {
        mPack = pack;
        mLevel = pack.getLevels().get(numLevel);
        mNumLevel = numLevel;
        mAnswersFindArray = new boolean[mLevel.getAnswersArray().length];
        mCountIndicationsByWordsList = new int[mLevel.getAnswersArray().length];
    }

    /**
     * The arrays are rebuilt, not cleared, because their length must match the answer count of the
     * level mLevel now holds.
     */
    public void reset() {
        mAnswersFindArray = new boolean[mLevel.getAnswersArray().length];
        mCountIndicationsByWordsList = new int[mLevel.getAnswersArray().length];
        mIndexWordSolution = -1;
    }

    /**
     * Example: for a pack of 10 levels this is true only at index 9.
     */
    public boolean isLastLevelOfPack() {
        return mNumLevel == mPack.getLevels().size() - 1;
    }

    /**
     * The index is incremented before the check, so a false result leaves mNumLevel one past the
     * last level while mLevel stays unchanged; getFromParcel clamps that value.
     */
    public boolean nextLevel() {
        mNumLevel++;
        if (mNumLevel < mPack.getLevels().size()) {
            mLevel = mPack.getLevels().get(mNumLevel);
            reset();
            return true;
        } else {
            return false;
        }
    }

    public int getIndexOfGoodWord(String letterSequencePlayed) {
        // Several answers may match the same sequence. The first one not yet found is marked, and
        // INVALID_WORD means none matched or all matches were already found.
        ArrayList<Integer> indexWordProbablyFind = mLevel.checkAnswer(letterSequencePlayed);
        int indexWordFind = Level.INVALID_WORD;

        if (indexWordProbablyFind != null) {
            for (Integer index : indexWordProbablyFind) {
                if (!mAnswersFindArray[index]) {
                    // The answer is marked at once, so the same sequence played again moves on:
                    // with matches [2, 5] and answer 2 already found, it returns 5.
                    mAnswersFindArray[index] = true;
                    indexWordFind = index;
                    break;
                }
            }
        }

        return indexWordFind;
    }

    /**
     * Assumes the level has at least one answer.
     */
    public boolean firstWordIsFind() {
        return mAnswersFindArray[0];
    }

    /**
     * Counts set flags and compares the count with the array length.
     */
    public boolean isAllWordFind() {
        int countWordFind = 0;
        for (boolean find : mAnswersFindArray) {
            if (find) {
                countWordFind++;
            }
        }

        return countWordFind == mAnswersFindArray.length;
    }

    /**
     * Besides reporting that all words are found, this marks the level resolved, updates pack
     * completion, and loads the following pack when the whole pack is done.
     */
    public boolean isLevelResolved(Activity activity) {
        if (isAllWordFind()) {
            // The event is sent only the first time the level is resolved, since setResolved runs
            // after this check.
            if (!mLevel.isResolved()) {
                AppEventFacebookManager.sendLevelAchievedEvent(activity, mPack.getPosition() + 1, mLevel.getPosition(), mLevel.getIndications(),
                        mLevel.getId(), mPack.getId());
            }
            mLevel.setResolved();
            mHasNewPackUnlocked = checkIfPackIsCompleted();
            if (allLevelOfPackResolved()) {
                // Looks up the pack whose POSITION is one more than the current pack's, with its
                // level count as an extra column.
                Cursor cursor = AppController.getInstance().getContentResolver().query(Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack"),
                        new String[]{
                                "_id",
                                "SIZE",
                                "POINTS",
                                "POSITION",
                                "STATUS",
                                "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"
                        }, "POSITION = ?", new String[]{String.valueOf(mPack.getPosition() + 1)}, null);

                // An empty result means no later pack exists, so mNextPack becomes null and
                // isEndGame reports true.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mNextPack = new Pack(
                            cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("SIZE")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("POINTS")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("POSITION")));
                    mNextPack.setCountLevelInPack(cursor.getInt(cursor.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK")));

                    // The next pack is made available because every level of the current pack is
                    // resolved.
                    mNextPack.setAvailable(true);
                    cursor.close();
                    // Levels come in POSITION order and get 1-based positions from the loop
                    // counter.
                    cursor = AppController.getInstance().getContentResolver().query(
                            Uri.parse(WAPContract.BASE_CONTENT_URI + "/level_progression"),
                            null,
                            "PACK_ID = ?",
                            new String[]{String.valueOf(mNextPack.getId())},
                            "POSITION ASC");

                    List<Level> levelList = new ArrayList<Level>(cursor.getCount());
                    int index = 0;
                    while (cursor.moveToNext()) {
                        index++;
                        Level level = new Level(
                                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                                cursor.getString(cursor.getColumnIndexOrThrow("GRID")),
                                cursor.getString(cursor.getColumnIndexOrThrow("ANSWERS")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("INDICATIONS")),
                                cursor.getFloat(cursor.getColumnIndexOrThrow("FIND_BY")),
                                cursor.getString(cursor.getColumnIndexOrThrow("SOLUTION")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("SOLUTION_USED")) == 1);
                        level.setPosition(index);
                        // The first level is always available, and each later one only when the
                        // level before it is resolved: with statuses resolved, resolved, open,
                        // open, the first three levels are available and the fourth is not.
                        if (levelList.size() == 0 || (levelList.size() > 0 && levelList.get(levelList.size() - 1).isResolved())) {
                            level.setAvailable(true);
                        }
                        levelList.add(level);
                    }
                    cursor.close();
                    mNextPack.addLevels(levelList);

                } else {
                    cursor.close();
                    mNextPack = null;
                }
            }
            // True whenever all words are found, whether or not a next pack was found.
            return true;
        } else {
            return false;
        }
    }

    /**
     * A true result also switches to the next pack and clears the flag, so it is returned only
     * once per unlock.
     */
    public boolean hasNewPackUnlocked() {
        if (mHasNewPackUnlocked && mNextPack != null) {
            moveToNextPack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * mNextPack starts null and moveToNextPack clears it, so this is true until isLevelResolved
     * finds a following pack.
     */
    public boolean isEndGame() {
        return mNextPack == null;
    }

    /**
     * mNumLevel is set to -1 while mLevel already holds the pack's first level; reset() then sizes
     * the arrays for that level.
     */
    public void moveToNextPack() {
        mNameLastPack = mPack.getName();
        mPack = new Pack(mNextPack);
        mNextPack = null;
        mHasNewPackUnlocked = false;
        mNumLevel = -1;
        mLevel = mPack.getLevels().get(0);
        reset();
    }

    /**
     * A pack with no levels counts as all resolved.
     */
    private boolean allLevelOfPackResolved() {
        for (Level level : mPack.getLevels()) {
            if (!level.isResolved()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The isCompleted guard lets a pack complete only once. Every fifth pack earns a reward:
     * position 4 gives (4 + 1) % 5 == 0 and is rewarded, while position 5 gives 1 and is not.
     */
    private boolean checkIfPackIsCompleted() {
        boolean completed;
        if (!mPack.isCompleted() && allLevelOfPackResolved()) {
            mPack.setCompleted();
            if ((mPack.getPosition() + 1) % 5 == 0) {
                PlayerManager.creditIndication(ProfileManager.getRewardedIndicationsPerCompletedPack());
            }
            completed = true;
        } else {
            completed = false;
        }
        return completed;
    }

    /**
     * Use one indication.
     *
     * @return Indication coordinates: index word solution and index character
     */

    public int[] useIndication() {
        // Returns null when all words are found or when no unfound word has hidden items left. The
        // level's indication count always rises, but the player is charged only while the level is
        // unresolved.
        if (!isAllWordFind()) {
            int[] indexWordIndexCharacterCoordinates = getIndexWordIndexCharacterForIndication();
            if (indexWordIndexCharacterCoordinates != null) {
                mLevel.useIndication();
                if (!mLevel.isResolved()) {
                    PlayerManager.useIndication();
                }
                return indexWordIndexCharacterCoordinates;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * @return All indices coordinates words and characters of indications
     */
    public List<int[]> getAllAllIndexWordIndexCharacterForIndication() {

        // Discards the counts built up by useIndication and recomputes every reveal from the
        // starting state.
        mCountIndicationsByWordsList = new int[mLevel.getAnswersArray().length];
        //Set the count indication by word to default value, the rest of word is considered as free
        mCountIndicationsByWordsList[0] = ProfileManager.getDefaultHintDisplayed();

        // The total item count of all answers is an upper bound on successful picks, since each
        // pick reveals one item. Example: answers of 3 and 5 items, with 1 default hint on word 0,
        // give 7 picks, and the eighth pick returns null.
        int countLetters = 0;
        for (int i = 0; i < mLevel.getAnswersArray().length; i++) {
            countLetters += MathExpr.getOperandOperatorList(mLevel.getAnswersArray()[i]).size();
        }
        List<int[]> indexWordIndexCharacterList = new ArrayList<int[]>(countLetters);
        for (int i = 0; i < countLetters; i++) {
            int[] result = getIndexWordIndexCharacterForIndication();
            if (result != null) {
                indexWordIndexCharacterList.add(result);
            }
        }
        return indexWordIndexCharacterList;
    }

    /**
     * @return All indices coordinates words and characters of used indications
     */
    public List<int[]> getAllIndexWordIndexCharacterForIndicationUsed() {

        // Replays as many picks as the level has used indications, from the same starting state,
        // to rebuild the coordinates shown so far.
        mCountIndicationsByWordsList = new int[mLevel.getAnswersArray().length];
        //Set the count indication by word to default value, the rest of word is considered as free
        mCountIndicationsByWordsList[0] = ProfileManager.getDefaultHintDisplayed();

        List<int[]> indexWordIndexCharacterList = new ArrayList<int[]>(mLevel.getIndications());
        for (int i = 0; i < mLevel.getIndications(); i++) {
            int[] result = getIndexWordIndexCharacterForIndication();
            if (result != null) {
                indexWordIndexCharacterList.add(result);
            }
        }
        return indexWordIndexCharacterList;
    }

    /**
     * @return Indication coordinates: index word solution and index character
     */
    private int[] getIndexWordIndexCharacterForIndication() {
        // Among unfound words that still have hidden items, the one with the fewest reveals wins;
        // ties go to the lowest index because the test is strict. Example: counts [2, 0, 1] with
        // sizes [4, 3, 3] pick word 1 and return [1, 1].
        int[] indexWordIndexCharacterCoordinates = new int[2];
        int minimalNumberOfIndications = -1;
        int indexWordWithMinimalNumberOfIndications = 0;

        for (int i = 0; i < mLevel.getAnswersArray().length; i++) {
            if (!mAnswersFindArray[i] && (minimalNumberOfIndications == -1 || mCountIndicationsByWordsList[i] < minimalNumberOfIndications)
                    && mCountIndicationsByWordsList[i] < MathExpr.getOperandOperatorList(mLevel.getAnswersArray()[i]).size()) {
                //Select in priority the word with the less number of indications
                minimalNumberOfIndications = mCountIndicationsByWordsList[i];
                indexWordWithMinimalNumberOfIndications = i;
            }
        }
        //We verify if it doesn't left a single indication
        if (minimalNumberOfIndications == -1 || mCountIndicationsByWordsList[indexWordWithMinimalNumberOfIndications]
                >= MathExpr.getOperandOperatorList(mLevel.getAnswersArray()[indexWordWithMinimalNumberOfIndications]).size()) {
            return null;
        } else {
            indexWordIndexCharacterCoordinates[0] = indexWordWithMinimalNumberOfIndications;
            // The count is incremented before it is returned, so the character coordinate is
            // 1-based.
            mCountIndicationsByWordsList[indexWordWithMinimalNumberOfIndications]++;
            indexWordIndexCharacterCoordinates[1] = mCountIndicationsByWordsList[indexWordWithMinimalNumberOfIndications];
            return indexWordIndexCharacterCoordinates;
        }
    }

    /**
     * True only when every unfound word is fully revealed, which includes the case where all words
     * are found.
     */
    public boolean canDisplaySolution() {
        for (int i = 0; i < mLevel.getAnswersArray().length; i++) {
            if (!mAnswersFindArray[i] && mCountIndicationsByWordsList[i] <
                    MathExpr.getOperandOperatorList(mLevel.getAnswersArray()[i]).size()) {
                return false;
            }
        }
        return true;
    }

    public void nextCoordinatesSolution() {
        mIndexWordSolution++;
    }

    public void resetIndexCoordinatesSolution() {
        mIndexWordSolution = -1;
    }

    /**
     * Returns null for index -1 or past the end: with 3 solutions, index 3 gives null.
     */
    public int[][] getCoordinatesSolutionOfWord() {
        ArrayList<int[][]> solutionArray = mLevel.getSolutionArray();
        return mIndexWordSolution != -1 && mIndexWordSolution <= solutionArray.size() - 1 ? solutionArray.get(mIndexWordSolution) : null;
    }

    /**
     * Always the first solution, whatever mIndexWordSolution holds.
     */
    public int[][] getCoordinatesSolutionOfFirstAnswer() {
        return mLevel.getSolutionArray().size() > 0 ? mLevel.getSolutionArray().get(0) : null;
    }

    public Pack getPack() {
        return mPack;
    }

    public Level getLevel() {
        return mLevel;
    }

    public int getNumLevel() {
        return mNumLevel;
    }

    public String getNameLastPack() {
        return mNameLastPack;
    }

    public int getIndexWordSolution() {
        return mIndexWordSolution;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in getFromParcel; mLevel is not written but is
     * rebuilt there from the pack and mNumLevel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPack, flags);
        dest.writeInt(mNumLevel);
        dest.writeBooleanArray(mAnswersFindArray);
        dest.writeIntArray(mCountIndicationsByWordsList);
        dest.writeByte((byte) (mHasNewPackUnlocked ? 1 : 0));
        dest.writeParcelable(mNextPack, flags);
        dest.writeString(mNameLastPack);
        dest.writeInt(mIndexWordSolution);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    public void getFromParcel(Parcel in) {
        mPack = in.readParcelable(getClass().getClassLoader());
        mNumLevel = in.readInt();

        // Clamps the index into range, since nextLevel() can move it past the last level. The -1
        // that moveToNextPack() leaves is kept, with the first level, so nextLevel() lands on 0.
        if (mNumLevel >= mPack.getLevels().size()) {
            mNumLevel = mPack.getLevels().size() - 1;
        }
        mLevel = mPack.getLevels().get(Math.max(mNumLevel, 0));
        // Both arrays are allocated at the level's answer count before reading, because Parcel's
        // array readers need an array of the written length.
        mAnswersFindArray = new boolean[mLevel.getAnswersArray().length];
        in.readBooleanArray(mAnswersFindArray);
        mCountIndicationsByWordsList = new int[mLevel.getAnswersArray().length];
        in.readIntArray(mCountIndicationsByWordsList);
        mHasNewPackUnlocked = in.readByte() != 0;
        // A null next pack written by writeParcelable reads back as null.
        mNextPack = in.readParcelable(getClass().getClassLoader());
        mNameLastPack = in.readString();
        mIndexWordSolution = in.readInt();
    }
}
