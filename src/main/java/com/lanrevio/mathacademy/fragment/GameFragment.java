/*
 * Runs one puzzle level: a GameView grid where the user drags across letters to build an
 * arithmetic sequence, plus a header, a footer and a help button. GameView reports touch and
 * animation events through OnGameViewCallback, and the fragment checks them against the Game
 * model, tells the view how to react and updates the help and indication counters. The
 * mLockButtons flag blocks retry and help from the moment a grid is loaded until onInitFinished
 * reports it ready. Store, solution and level-resolved events are passed up to the host activity,
 * which must implement OnGameFragmentCallback.
 */
package com.lanrevio.mathacademy.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.customview.GameView;
import com.lanrevio.mathacademy.manager.AppEventFacebookManager;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.manager.SoundManager;
import com.lanrevio.mathacademy.model.Game;
import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.MathExpr;

public class GameFragment extends Fragment implements GameView.OnGameViewCallback {

    /**
     * Key used both in the arguments and in saved state for the Game parcelable.
     */
    public static final String KEY_GAME = "game";

    /**
     * Preference flag read by canDisplayOrderTuto; once it is true that tutorial is no longer
     * offered.
     */
    public static final String PREF_DISPLAY_ORDER_TUTO = "display_order_tuto";

    // *** DATA ***
    private Game mGame;

    // *** VIEW ***
    private GameView mGameView;

    private TextView mSubtitleTitle;
    private TextView mCountIndicationsTextView;
    private TextView mLetterSequenceTextView;

    private View mFooterView;
    private View mHeaderView;

    private ImageButton mHelpButton;
    private TextView mHelpTextView;

    // *** LISTENER ***
    private OnGameFragmentCallback mOnGameFragmentCallback;

    // *** DATA ***
    private boolean mLockButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Game argument is required, so a fragment created without one fails here instead of
        // later with a null model.
        if (!getArguments().containsKey(KEY_GAME)) {
            throw new IllegalStateException("No game object in args");
        }

        mGame = getArguments().getParcelable(KEY_GAME);
        // A saved Game overrides the argument, so progress made before recreation is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_GAME)) {
            mGame = savedInstanceState.getParcelable(KEY_GAME);
        }
    }

    public Game getGame() {
        return mGame;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Progression is saved each time the fragment pauses, with the flag set to true while the
        // level is still unresolved.
        mGame.getLevel().saveProgression(!mGame.getLevel().isResolved());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_GAME, mGame);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes any host activity that does not implement the callback fail at attach
            // time with a clear message.
            mOnGameFragmentCallback = (OnGameFragmentCallback) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnGameFragmentCallback");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        mSubtitleTitle = (TextView) rootView.findViewById(R.id.subtitle_header_tv);
        mLetterSequenceTextView = (TextView) rootView.findViewById(R.id.letter_sequence_tv);
        mCountIndicationsTextView = (TextView) rootView.findViewById(R.id.count_indications_tv);
        mHeaderView = rootView.findViewById(R.id.header_fl);
        mFooterView = rootView.findViewById(R.id.footer_rl);
        mHelpButton = (ImageButton) rootView.findViewById(R.id.ib_help);
        mHelpTextView = (TextView) rootView.findViewById(R.id.tv_help);

        mGameView = (GameView) rootView.findViewById(R.id.game_v);
        // Buttons stay locked until GameView calls onInitFinished after the grid is built.
        mLockButtons = true;
        mGameView.setGameData(mGame.getLevel().getGrid(), mGame.getLevel().getAnswersArray(), mGame.getPack().getName());
        // The hand tutorial is only set up for the pack at position 0, and it points at the first
        // answer's coordinates.
        if (mGame.getPack().getPosition() == 0)
            mGameView.setCanDisplayHandTuto(mGame.getCoordinatesSolutionOfFirstAnswer());

        // Once the solution is used, every indication position is preloaded; otherwise only the
        // indications already spent are restored.
        if (mGame.getLevel().isSolutionUsed()) {
            mGameView.setInitIndications(mGame.getAllAllIndexWordIndexCharacterForIndication());
        } else {
            mGameView.setInitIndications(mGame.getAllIndexWordIndexCharacterForIndicationUsed());
        }
        mGameView.setFindByTextView(mGame.getLevel().getFindBy());
        mGameView.setOnGameViewCallback(this);

        updateSubtitleHeader();
        updateCountIndications();

        return rootView;
    }

    //*************************************************************************
    //
    // Methods
    //
    //*************************************************************************

    /**
     * Method called when a new letter of the sequence is selected (during touch event)
     * @param letterSequence
     */
    @Override
    public void onLetterSequenceChanged(String letterSequence) {
        SoundManager.getInstance().playTouchLetterSound();
        if (mLetterSequenceTextView.getVisibility() != View.VISIBLE) {
            AlphaAnimation alphaInAnim = new AlphaAnimation(0, 1);
            alphaInAnim.setDuration(250);
            mLetterSequenceTextView.setAnimation(alphaInAnim);
            mLetterSequenceTextView.setVisibility(View.VISIBLE);
        }
        String fixString = "";
        // From API 12 to API 15 the text is padded on both sides with an ideographic space.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Pad the text on android 3.1 to 4.0.4
            fixString = "\u3000";
        }
        try {
            int result = MathExpr.evaluate(letterSequence);
            // When the sequence cannot show a result, the last character of its display form is
            // cut off and no "= result" is added; otherwise the shown text is the display form
            // followed by "= " and the value.
            if (!MathExpr.canDisplayResult(letterSequence)) {
                String sequenceDisplayed = MathExpr.getDisplaySequence(letterSequence);
                sequenceDisplayed = sequenceDisplayed.substring(0, sequenceDisplayed.length() - 1);
                mLetterSequenceTextView.setText(fixString + sequenceDisplayed + fixString);
            } else {
                mLetterSequenceTextView.setText(fixString + MathExpr.getDisplaySequence(letterSequence) + "= " + String.valueOf(result) + fixString);
            }
        } catch (Exception e) {
            // Any failure to evaluate turns the text red and shows the raw sequence followed by "=
            // " and the error label.
            e.printStackTrace();
            mLetterSequenceTextView.setTextColor(getResources().getColor(R.color.bdtk_rd));
            String errorMessageTxt = String.format("%s= %s", letterSequence, getString(R.string.game_lbl_error));
            mLetterSequenceTextView.setText(fixString + errorMessageTxt + fixString);
        }

    }

    /**
     * Method called when the letter sequence is finished (when user pick-up finger)
     * check if the sequence is a good word and then check if level is resolved
     * Update view according to sequence is valid
     * @param letterSequence
     */
    @Override
    public void onLetterSequenceFinished(String letterSequence) {
        SoundManager.getInstance().resetCountLetterTouched();
        if (mLetterSequenceTextView.getVisibility() != View.GONE) {
            AlphaAnimation alphaInAnim = new AlphaAnimation(1, 0);
            alphaInAnim.setDuration(250);
            mLetterSequenceTextView.setAnimation(alphaInAnim);
            mLetterSequenceTextView.setVisibility(View.GONE);
            // The normal colour is put back when the text is hidden, so a red error does not carry
            // over to the next sequence.
            mLetterSequenceTextView.setTextColor(getResources().getColor(R.color.bdtk_or));
        }

        int indexWord = Level.INVALID_WORD;
        // An empty sequence is never looked up; it stays INVALID_WORD and does not play the
        // failure sound.
        if (!letterSequence.isEmpty()) {
            indexWord = mGame.getIndexOfGoodWord(letterSequence);
        }

        if (indexWord != Level.INVALID_WORD) {
            // Touch stays locked during the correct-word animation and is unlocked again in
            // onSettlementGridFinished.
            mGameView.lockTouch();
            mGameView.letterSequenceIsCorrect(mGame.getCoordinatesSolutionOfWord(), indexWord);
        } else {
            if( letterSequence != null && !letterSequence.isEmpty()) SoundManager.getInstance().playWordFailed();
            // A wrong sequence passes the current solution word's coordinates and index so the
            // view can show the expected word again.
            mGameView.letterSequenceIsIncorrect(mGame.getCoordinatesSolutionOfWord(), mGame.getIndexWordSolution());
        }
        // check if level is resolved
        if (mGame.isLevelResolved(getActivity())) {
            // Once the level is resolved, retry and help stay locked for the rest of this level.
            mLockButtons = true;
        }
    }

    /**
     * Method called when the word/letter grid is created
     * unlock buttons
     * update the solution button
     * highlight the next solution word if the solution is used
     */
    @Override
    public void onInitFinished() {
        // Unlocking here pairs with every place that sets mLockButtons to true before loading a
        // grid.
        mLockButtons = false;
        updateSolutionBtn();
        if (mGame.getLevel().isSolutionUsed()) {
            // In solution mode the highlight moves forward to the next solution word as soon as
            // the grid is ready.
            mGame.nextCoordinatesSolution();
            mGameView.highlightSolutionWord(mGame.getCoordinatesSolutionOfWord(), mGame.getIndexWordSolution());
        }
    }

    /**
     * Check if the tutorial can be displayed
     * @return
     */
    private boolean canDisplayOrderTuto() {
        // True only when the order tutorial has not been marked as shown, the grid array has
        // length 3 and the first word has not been found.
        return !AppController.prefsApp.getBoolean(PREF_DISPLAY_ORDER_TUTO, false) && mGame.getLevel().getGrid().length == 3 && !mGame.firstWordIsFind();
    }

    public void unlockTouch() {
        mGameView.unlockTouch();
    }

    /**
     * Method called when settlement of a letter grid is finished
     * @param isLastSettlement
     */
    @Override
    public void onSettlementGridFinished(boolean isLastSettlement, boolean isGoodSolutionSequence) {
        unlockTouch();
        // In solution mode a correct sequence moves on to the next highlighted word, and a wrong
        // one resets the solution walk to its start.
        if (mGame.getLevel().isSolutionUsed() && isGoodSolutionSequence) {
            mGame.nextCoordinatesSolution();
            mGameView.highlightSolutionWord(mGame.getCoordinatesSolutionOfWord(), mGame.getIndexWordSolution());
        } else if( mGame.getLevel().isSolutionUsed() && !isGoodSolutionSequence){
            mGame.resetIndexCoordinatesSolution();
        }
        // The end-of-level steps run only after the last settlement animation, once every word is
        // found and a host callback is set.
        if (isLastSettlement && mGame.isAllWordFind() && mOnGameFragmentCallback != null) {
            mOnGameFragmentCallback.onLevelResolved();

            AnimatorSet animatorSet = new AnimatorSet();
            // The header slides up and the footer slides down by their own heights, so both leave
            // the screen, after a 400 ms delay lasting 250 ms.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(mHeaderView, "translationY", 0, -mHeaderView.getHeight()),
                    ObjectAnimator.ofFloat(mFooterView, "translationY", 0, mFooterView.getHeight()));
            animatorSet.setDuration(250);
            animatorSet.setStartDelay(400);

            animatorSet.start();
            mGameView.dismissFindByTextView();
            mGameView.dismissLetterBottomView();
            mGameView.setBlueBgGrid();
        }
    }


    /**
     * Update the header subtitle with the name of the pack
     */
    public void updateSubtitleHeader() {
        mSubtitleTitle.setText(String.format("%s", mGame.getPack().getName()));

    }

    public void displayHeaderAndFooter(boolean levelIsAlreadyResolved) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mHeaderView, "translationY", -mHeaderView.getHeight(), 0),
                ObjectAnimator.ofFloat(mFooterView, "translationY", mFooterView.getHeight(), 0));
        animatorSet.setDuration(250);
        // An already resolved level waits 800 ms before the bars come back, twice the 400 ms used
        // otherwise.
        if (levelIsAlreadyResolved) {
            animatorSet.setStartDelay(800);
        } else {
            animatorSet.setStartDelay(400);
        }

        animatorSet.start();
    }

    /**
     * Switch the help button to the solution state when the solution can be displayed
     */
    public void updateSolutionBtn() {
        if (mGame.canDisplaySolution()) {
            try {
                // The label is compared first so the counter text and icon are switched only once,
                // not on every call.
                if (!mHelpTextView.getText().toString().equalsIgnoreCase(getString(R.string.game_btn_solution))) {
                    mHelpTextView.setText(getString(R.string.game_btn_solution));
                    mCountIndicationsTextView.setText("");
                    mCountIndicationsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_solution, 0, 0, 0);
                }
                if (mGame.getLevel().isSolutionUsed()) {
                    // The button art shows whether the solution has already been spent on this
                    // level.
                    mHelpButton.setBackgroundResource(R.drawable.btn_joker_out);
                } else {
                    mHelpButton.setBackgroundResource(R.drawable.btn_joker_solution);
                }
            } catch (IllegalStateException e) {
                // getString throws IllegalStateException while the fragment is not attached, and
                // that case is caught here.
                e.printStackTrace();
            }
        }
    }

    public void retryOnClick() {
        // Retry is ignored while a grid is loading or after the level is resolved.
        if (mLockButtons)
            return;

        // Reseting game
        mGame.reset();

        // reseting gameView
        if (mGame.getLevel().isSolutionUsed()) {
            mGameView.setInitIndications(mGame.getAllAllIndexWordIndexCharacterForIndication());
        } else {
            mGameView.setInitIndications(mGame.getAllIndexWordIndexCharacterForIndicationUsed());
        }
        // Locking again until onInitFinished stops a second retry or a help tap from landing
        // during the reset.
        mLockButtons = true;
        mGameView.resetView();
    }

    public void indicationsOnClick() {
        if (mLockButtons) {
            return;
        }

        // When the solution is available it takes the place of indications; if it was already
        // used, the tap does nothing.
        if (mGame.canDisplaySolution()) {
            if (!mGame.getLevel().isSolutionUsed()){
                displayPopupSolution();
            }
        } else {

            if (PlayerManager.canUseIndication()) {

                // In function of the sequence display indication on the grid
                int[] indexWordIndexCharacter = mGame.useIndication();
                if (indexWordIndexCharacter != null) {
                    // Only index 0 of the returned pair, the word index, is passed to the view.
                    mGameView.displayIndicationLetter(indexWordIndexCharacter[0]);
                    // The pack position is sent 1-based (position 0 is reported as 1), while the
                    // level position is sent unchanged.
                    AppEventFacebookManager.sendSpendCreditEvent(getActivity(), mGame.getPack().getPosition() + 1, mGame.getLevel().getPosition());
                }
                updateCountIndications();
                updateSolutionBtn();
            } else {
                // With no indications left the user is sent to the store.
                mOnGameFragmentCallback.displayStore();
            }
        }
    }

    public boolean startNewLevel() {
        // Returns false and leaves the view untouched when the model has no next level.
        if (mGame.nextLevel()) {
            if (mGame.getLevel().isSolutionUsed()) {
                mGameView.setInitIndications(mGame.getAllAllIndexWordIndexCharacterForIndication());
            } else {
                mGameView.setInitIndications(mGame.getAllIndexWordIndexCharacterForIndicationUsed());
            }
            mLockButtons = true;
            mGameView.newLevel(mGame.getLevel().getGrid(), mGame.getLevel().getAnswersArray(), mGame.getPack().getName());

            mGameView.setFindByTextView(mGame.getLevel().getFindBy());

            // A new level switches back to the grey grid background set to blue when the previous
            // level ended.
            mGameView.setGreyBgGrid();
            updateSubtitleHeader();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Update the count of remaining indications at the top of the screen
     */
    public void updateCountIndications() {
        try {
            // This also sets the help button back to its indication state, undoing what
            // updateSolutionBtn changed.
            mCountIndicationsTextView.setText(String.valueOf(PlayerManager.getIndications()));
            mHelpButton.setBackgroundResource(R.drawable.btn_joker);
            mHelpTextView.setText(getString(R.string.game_btn_indication));
            mCountIndicationsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_indices, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //*************************************************************************
    //
    // DIALOGS
    //
    //*************************************************************************
    /**
     * Display the solution
     */
    private void displayPopupSolution() {
        // The host activity shows the solution dialog.
        mOnGameFragmentCallback.displaySolutionDialog();

    }

    /**
     * Reset the level and show all indications of the solution
     */
    public void displaySolution() {
        // Reset game and gameView
        mGame.reset();
        // The level is reset and every indication is loaded, so the full solution is shown from a
        // fresh grid.
        mGameView.setInitIndications(mGame.getAllAllIndexWordIndexCharacterForIndication());
        mLockButtons = true;
        mGameView.resetView();
    }

    public int getGridHeight() {
        return mGameView.getGridHeight();
    }

    public int getGridWidth() {
        return mGameView.getGridWidth();
    }

    /**
     * Must be implemented by the activity that hosts this fragment, or onAttach throws.
     */
    public interface OnGameFragmentCallback {
        void displayStore();

        void onLevelResolved();

        void displaySolutionDialog();
    }

}
