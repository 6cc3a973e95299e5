/*
 * Draws and animates a square letter-grid word game inside a FrameLayout. It sizes a grid of
 * letter tokens, and a block of word tags below it, from the view's dimensions, then lets the user
 * drag across adjacent tokens. Layout is rebuilt from onSizeChanged or newLevel once setGameData
 * has supplied the matrix and words. The intro then runs as a chain of animator end listeners: the
 * grid name pops in and out, tokens drop row by row, tags fade in, then come indications, the hand
 * tutorial and onInitFinished. Touch events fill mPointSequence and a space-separated letter
 * string, which are reported through OnGameViewCallback and consumed by letterSequenceIsCorrect or
 * letterSequenceIsIncorrect. A correct word flies its tokens onto its tag, removes their cells,
 * drops the remaining tokens down each column and reports each settlement.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.manager.SoundManager;
import com.lanrevio.mathacademy.utils.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GameView extends FrameLayout {

    // spring parameters
    private static double TENSION = 800;
    /**
     * Together with TENSION, the friction of every touch spring made in animateTouchLetter; it
     * sets how much a touched token bounces around full size before resting.
     */
    private static double DAMPER = 15;

    /**
     * Words to find, one tag per entry in the same order; an index into this array is the
     * indexWord used by every per-word method, tag and removal slot.
     */
    private String[] mWordsArray;
    /**
     * Letter grid indexed [row][column]; an empty string marks a cell with no token, so
     * mViewMatrix stays null there.
     */
    private String [][] mGameMatrix;
    /**
     * Token view per [row][column]; null where the game matrix is empty and where a found word's
     * tokens were taken out, and shifted downward by dropLetterInViewMatrix so the row index picks
     * the resting Y a token settles to.
     */
    private TokenView[][] mViewMatrix;
    /**
     * Cells of the current drag in order, each Point holding the row in x and the column in y;
     * only cleanViews empties it, so a sequence stays open until a correct or incorrect result has
     * been played.
     */
    private List<Point> mPointSequence;

    /**
     * Value shown in the found-by label, formatted with two decimals.
     */
    private float mFindByCount;
    private String mGridName;
    /**
     * Side length of the square grid, taken from the matrix's row count; it is 1 until setGameData
     * runs.
     */
    private int mMatrixSize = 1;
    /**
     * Token width is 94% of token height (see initView); both sizes also set the hit boxes in
     * hitTest.
     */
    private int mTokenWidth;
    private int mTokenHeight;
    private int mGridWidth;
    private int mGridHeight;
    /**
     * Distance from the view top to the first token row; also the base of the row Y that
     * animateGoodLetter flies letters to.
     */
    private int mGridTopMargin;
    /**
     * View size captured in onSizeChanged; both are zero before the first layout pass, and
     * initView derives every position from them.
     */
    private int mViewWidth;
    private int mViewHeight;

    // Play
    private StringBuffer mLetterSequenceStringBuffer;
    /**
     * When true, onTouchEvent ignores events but still consumes them; highlightSolutionWord sets
     * it for the length of its animation.
     */
    private boolean mLockTouch;

    // Metrics for displaying word in bottom
    private List<View[]> mViewToRemoveByWord;
    private List<Point[]> mPointsBottomLetter;
    private float mBottomLetterSize;
    private float mSpaceBetweenBottomLine;
    private float mHeightAllBottomLines;

    // Indications var (display init indications)
    private List<int[]>  mInitIndexWordIndexCharacterForIndicationUsed;

    // anim - right/wrong answer
    private ArrayList<TokenView> mListColorSolutionLetters;
    /**
     * Counts grid settlements since displayLetters last reset it; when it reaches the word count,
     * the settlement is reported as the last one.
     */
    private int mCountSettlementGridDone;

    // spring
    private SpringSystem mSpringSystem;

    // callback
    private OnGameViewCallback mOnGameViewCallback;

    // gravity position (grid view matrix)
    private int[][] mXPositionMatrix;
    /**
     * Resting screen positions per [row][column]; X depends only on the column and Y only on the
     * row, so a token dropped to a lower row just gets a new target Y.
     */
    private int[][] mYPositionMatrix;

    // view
    private FrameLayout mBackgroundGridFl;
    private TextView mFindByTextView;
    private AutoResizeTextViewRobotoSlabBold mGridNameTextView;
    private List<TagView> mViewBottomLetter;

    // anim
    private AnimatorSet gridAnimatorSet;
    /**
     * Intro animator sets kept in fields so cancelAnimation can stop them before a rebuild.
     */
    private AnimatorSet letterBottomAnimatorSet;
    private AnimatorSet indicationsAnimatorSet;

    // hand
    private ImageView mHandImageView;
    /**
     * Whether the hand tutorial may be shown; setGameData resets it to false, so
     * setCanDisplayHandTuto only counts when it is called after setGameData.
     */
    private boolean mDisplayHandTuto = false;
    /**
     * Each entry is {column, row} of one letter of the first answer, in tracing order.
     */
    private int[][] mCoordinatesSolutionOfFirstAnswer;
    /**
     * Steps of the hand tutorial, built by animateHandTuto only while the list is empty and reused
     * afterwards.
     */
    private ArrayList<Animator> mHandTutoAnimatorList = new ArrayList<>();
    /**
     * The looping set that plays those steps; it is the animation cancelled when the view
     * detaches.
     */
    private AnimatorSet mAnimatorHandTuto;

    /**
     * Each constructor only creates the empty play state; layout waits for setGameData and the
     * first onSizeChanged.
     */
    public GameView(Context context) {
        super(context);
        init();
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Cancelling here stops the hand tutorial loop, whose end listener would otherwise keep
     * restarting the set after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mAnimatorHandTuto != null){
            mAnimatorHandTuto.cancel();
        }
    }

    /**
     * One SpringSystem is shared by every touch spring, which is what lets destroyAllSpring reach
     * all of them.
     */
    private void init() {
        mPointSequence = new ArrayList<>();
        mListColorSolutionLetters = new ArrayList<>();
        mLetterSequenceStringBuffer = new StringBuffer();
        mSpringSystem = SpringSystem.create();
        mDisplayHandTuto = false;
    }

    /**
     * Stores level data without building views; initView reads both arrays, so this must run
     * before the first onSizeChanged or before newLevel's layout.
     */
    public void setGameData(String[][] gameMatrix, String[] wordsArray, String gridName) {
        mGameMatrix = gameMatrix;
        mWordsArray = wordsArray;
        mMatrixSize = mGameMatrix.length;

        // Synchronized list prefilled with one null per word, because animateGoodLetter calls
        // set(indexWord, ...), which needs the index to exist already.
        mViewToRemoveByWord = Collections.synchronizedList(new ArrayList<>(mWordsArray.length));
        for (int i = 0; i < mWordsArray.length; i++) {
            mViewToRemoveByWord.add(null);
        }

        mGridName = gridName;
        mDisplayHandTuto = false;
    }

    /**
     * Arms the tutorial hand for the next initView; the {column, row} pairs must name tokens that
     * still exist when displayInitIndications calls animateHandTuto.
     */
    public void setCanDisplayHandTuto(int[][] coordinatesSolutionOfFirstAnswer){
        mDisplayHandTuto = true;
        mCoordinatesSolutionOfFirstAnswer = coordinatesSolutionOfFirstAnswer;
    }

    /**
     * The list held before is cleared before the new one is stored; the entries are read once,
     * when the intro reaches displayInitIndications.
     */
    public void setInitIndications(List<int[]> initIndexWordIndexCharacterForIndicationUsed) {
        if (mInitIndexWordIndexCharacterForIndicationUsed != null) {
            mInitIndexWordIndexCharacterForIndicationUsed.clear();
        }
        mInitIndexWordIndexCharacterForIndicationUsed = initIndexWordIndexCharacterForIndicationUsed;
    }

    public void setOnGameViewCallback(OnGameViewCallback onGameViewCallback) {
        mOnGameViewCallback = onGameViewCallback;
    }

    /**
     * Rebuilds for a new level without waiting for a size change: stop the intro sets, drop every
     * child, store the data and lay out again with the size from the last onSizeChanged. Passing
     * true starts the grid name without its 500 ms delay.
     */
    public void newLevel(String[][] gameMatrix, String[] wordsArray, String gridName) {
        cancelAnimation();
        removeAllViews();
        setGameData(gameMatrix, wordsArray, gridName);
        initView(true);
    }

    public void lockTouch() {
        mLockTouch = true;
    }

    public void unlockTouch() {
        mLockTouch = false;
    }

    /**
     * Builds every child from mViewWidth and mViewHeight: the found-by label, the grid background,
     * one token per non-empty cell, the word tags placed and scaled in lines below the grid, and
     * the grid-name overlay, then starts the intro chain.
     */
    private void initView(boolean fromNewLevel) {
        // *** FIND BY TEXT VIEW *** //
        mFindByTextView = new TextViewRobotoSlabLight(getContext());
        mFindByTextView.setTextColor(getResources().getColor(R.color.bdtk_bl));
        mFindByTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_10));
        mFindByTextView.setText(getResources().getString(R.string.game_lbl_foundby_string_format, String.format("%.2f", mFindByCount)));
        // Bounds of the label text formatted with 0 give the label height used in heightTopPart
        // before the label has been laid out.
        Rect boxFoundByTextView = new Rect();
        mFindByTextView.getPaint().getTextBounds(getResources().getString(R.string.game_lbl_foundby_string_format, 0), 0,
                getResources().getString(R.string.game_lbl_foundby_string_format, 0).length(), boxFoundByTextView);

        // *** GRID VIEW *** //

        // calculate size of grid view
        int heightTopPart = (int) (mViewHeight * 0.52f + boxFoundByTextView.height() +
                getResources().getDimension(R.dimen.spacing_10) * 2 + getResources().getDimension(R.dimen.spacing_5) + 0.5f);
        // The grid may use 52% of the view height; heightTopPart adds the label height and
        // spacings below it to find where the tag area begins.
        int availableHeightForGrid = (int) (mViewHeight * 0.52f + 0.5f);

        // Width left after a side margin on each side.
        int availableWidthForGrid = (int) (mViewWidth - getResources().getDimension(R.dimen.spacing_20) * 2 + 0.5f);

        // calculate grid width/height - token + space between
        int letterSpacing = Math.round(getResources().getDimension(R.dimen.spacing_3));
        // Grids larger than 6 use the smaller gap so more tokens fit.
        if (mMatrixSize > 6)
            letterSpacing = Math.round(getResources().getDimension(R.dimen.spacing_1));

        // Height is tried first: split it among the rows, then check whether tokens 0.94 as wide
        // still fit across. For example, 520 px high, 5 rows and a 5 px gap give (520 - 20) / 5 =
        // 100 px tokens, needing 94 * 5 + 20 = 490 px of width; with 680 px available, the else
        // branch keeps the full 520 px height and a 490 px wide grid.
        float tokenHeight = (availableHeightForGrid - (mMatrixSize - 1) * letterSpacing) / mMatrixSize;
        if ((tokenHeight * 0.94f) * mMatrixSize + (mMatrixSize - 1) * letterSpacing > availableWidthForGrid) {
            // Width is the limit here: tokens fill the width and their height is width * 100 / 94,
            // so the grid ends up shorter than the available height.
            float tokenWidth = (availableWidthForGrid - (mMatrixSize - 1) * letterSpacing) / mMatrixSize;
            tokenHeight = tokenWidth * 100 / 94;
            mGridHeight = (int) (tokenHeight * mMatrixSize + (mMatrixSize - 1) * letterSpacing + 0.5f);
            mGridWidth = availableWidthForGrid;
        } else {
            mGridHeight = availableHeightForGrid;
            mGridWidth = (int) ((tokenHeight * 0.94f) * mMatrixSize + (mMatrixSize - 1) * letterSpacing + 0.5f);
        }
        // The grid is centred vertically inside its 52% band, which starts below the game header
        // and one spacing.
        mGridTopMargin = (int) ((availableHeightForGrid - mGridHeight) / 2.0f + getResources().getDimension(R.dimen.header_height_game) +
                getResources().getDimension(R.dimen.spacing_15) + 0.5f);
        int gridLeftMargin = (int) ((mViewWidth - mGridWidth) / 2.0f + 0.5f);


        // These rounded sizes drive every token view, the position matrices and the hit boxes in
        // hitTest.
        mTokenHeight = Math.round(tokenHeight);
        mTokenWidth = Math.round(tokenHeight * 0.94f);

        // gravity position (grid view matrix)
        mXPositionMatrix = new int[mMatrixSize][mMatrixSize];
        mYPositionMatrix = new int[mMatrixSize][mMatrixSize];
        // Each cell's resting position: column j moves right by one token width plus gap per step,
        // and row i moves down by one token height plus gap.
        for (int i = 0; i < mMatrixSize; i++) {
            for (int j = 0; j < mMatrixSize; j++) {
                mXPositionMatrix[i][j] = (mTokenWidth + letterSpacing) * j + gridLeftMargin;
                mYPositionMatrix[i][j] = mGridTopMargin + (mTokenHeight + letterSpacing) * i;
            }
        }

        // background
        int borderWidth = (int) (getResources().getDimension(R.dimen.spacing_5) + 0.5f);
        // Rounded rectangle with a border; setBlueBgGrid and setGreyBgGrid later recolour only its
        // stroke.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(getResources().getDimension(R.dimen.spacing_30));
        gd.setStroke(borderWidth, getResources().getColor(R.color.bd_grid));
        gd.setColor(getResources().getColor(R.color.bg_grid));

        mBackgroundGridFl = new FrameLayout(getContext());
        // setBackground does not exist before Jelly Bean, so older releases use the older setter.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            mBackgroundGridFl.setBackgroundDrawable(gd);
        } else{
            mBackgroundGridFl.setBackground(gd);
        }
        // The frame is larger by the border on each side and shifted out by it, so the border lies
        // around the tokens rather than under them.
        LayoutParams lp = new LayoutParams(mGridWidth + (borderWidth * 2), mGridHeight + (borderWidth * 2));
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.leftMargin = gridLeftMargin - borderWidth;
        lp.topMargin = mGridTopMargin - borderWidth;
        mBackgroundGridFl.setLayoutParams(lp);
        addView(mBackgroundGridFl);

        // ** GRID VIEW ** //
        addLetterGridView();

        // ** BOTTOM VIEW **
        float marginTopBottom = getResources().getDimension(R.dimen.spacing_9);
        float marginLeftRight = getResources().getDimension(R.dimen.spacing_14);

        // Tag area height is what remains after the header, the grid band with its label, the
        // footer button and two spacings; a margin is then removed on each side.
        float heightBottomPart = (int) ((mViewHeight - getResources().getDimension(R.dimen.header_height_game) -
                heightTopPart - getResources().getDimension(R.dimen.game_height_footer_btn) - getResources().getDimension(R.dimen.spacing_10) -
                getResources().getDimension(R.dimen.spacing_15)) + 0.5f);
        float heightAvailableBottomPart = heightBottomPart - 2.0f * marginTopBottom;
        float widthAvailableBottomPart = mViewWidth - 2.0f * marginLeftRight;

        mPointsBottomLetter = new ArrayList<>(mWordsArray.length);

        // create bottom letter view
        if (mViewBottomLetter == null) {
            mViewBottomLetter = new ArrayList<>(mWordsArray.length);
        } else {
            // On a rebuild the old tags were already removed as children; clearing drops their
            // references before new tags are made.
            mViewBottomLetter.clear();
        }
        int totalCountAnswerLetters = 0;
        for (String word : mWordsArray) {
            totalCountAnswerLetters += word.length();
        }
        // Target letters per line: a third of all letters plus 30%, truncated. For words of
        // lengths 5, 4, 6, 3 and 7, the total is 25 and the target is 10.
        int minLineLength = (int) (totalCountAnswerLetters / 3.0f + (totalCountAnswerLetters / 3.0f) * 0.3f);
        int tmpMinLineLength = 0;
        int countWordInLine = 0;

        List<Integer> countWordLineByLine = new ArrayList<>();

        // One or two words always share a single line.
        if (mWordsArray.length <= 2) {
            countWordLineByLine.add(mWordsArray.length);
        } else {
            for (int i = 0; i < mWordsArray.length; i++) {
                // A line is closed before word i once it holds at least the target number of
                // letters, unless i is the last word, which always joins the current line. With
                // the lengths above, words 0 to 2 reach 15 letters, so word 3 opens a second line,
                // and the counts come out as 3 and 2.
                if (tmpMinLineLength >= minLineLength && i != mWordsArray.length - 1) {
                    countWordLineByLine.add(countWordInLine);
                    tmpMinLineLength = 0;
                    countWordInLine = 0;
                }
                tmpMinLineLength += mWordsArray[i].length();
                countWordInLine++;
                if (i == mWordsArray.length - 1) {
                    countWordLineByLine.add(countWordInLine);
                }
            }
        }

        int countDisplayedWord = 0;
        float spaceBetweenTag = getResources().getDimension(R.dimen.spacing_10);

        float xCurrentPosition = 0;
        float yCurrentPosition = 0;

        float widthLine = 0;
        float scaleLine = 0;

        // Calcul dimens lines
        List<Float> widthLineList = new ArrayList<>(countWordLineByLine.size());
        // First pass: create each tag, fix its width from setData, measure it and sum each line's
        // width with gaps between tags; the first word's tag gets the default hint count, the
        // others 0.
        for (int i = 0; i < countWordLineByLine.size(); i++) {
            for (int j = 0; j < countWordLineByLine.get(i); j++) {
                TagView view = new TagView(getContext());

                int widthTagView = view.setData(mWordsArray[countDisplayedWord], false, countDisplayedWord == 0 ? ProfileManager.getDefaultHintDisplayed() : 0, countDisplayedWord + 1);
                LayoutParams lpTagView = (LayoutParams) view.getLayoutParams();
                if (lpTagView == null) {
                    lpTagView = new LayoutParams(widthTagView, LayoutParams.WRAP_CONTENT);
                } else {
                    lpTagView.width = widthTagView;
                }
                view.setLayoutParams(lpTagView);
                mViewBottomLetter.add(view);

                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                widthLine += widthTagView;

                if (j != countWordLineByLine.get(i) - 1) {
                    widthLine += spaceBetweenTag;
                }

                countDisplayedWord++;
            }

            widthLineList.add(widthLine);
            // scaleLine keeps the smallest ratio among the lines wider than the space; lines that
            // fit leave it unchanged.
            if (widthLine > widthAvailableBottomPart && (scaleLine == 0 || scaleLine > widthAvailableBottomPart / widthLine)) {
                scaleLine = widthAvailableBottomPart / widthLine; // calcul echelle line
            }

            widthLine = 0f;
        }

        // Total unscaled height of all lines with gaps; the scale is then lowered so the block
        // also fits the height, and capped at 1 so tags never grow. A 900 px line in 600 px gives
        // 0.667; if the height ratio is 0.8, the smaller 0.667 is kept.
        float heightLines = getResources().getDimension(R.dimen.tag_height_word) * countWordLineByLine.size() +
                ((countWordLineByLine.size() - 1) * spaceBetweenTag);
        if (scaleLine == 0 || scaleLine > heightAvailableBottomPart / heightLines) {
            scaleLine = heightAvailableBottomPart / heightLines; // calcul echelle height lines
        }
        if (scaleLine == 0 || scaleLine > 1) { // max size (dont have to grow)
            scaleLine = 1;
        }
        // Line pitch for the second pass, scaled like the tags.
        float heightLine = getResources().getDimension(R.dimen.tag_height_word) * scaleLine;

        // Second pass: place each tag. Each line is centred horizontally using its scaled width,
        // the whole block is centred vertically in the tag area, and gaps are scaled too.
        countDisplayedWord = 0;
        xCurrentPosition = 0;
        yCurrentPosition = 0;
        for (int i = 0; i < countWordLineByLine.size(); i++) {
            widthLine = widthLineList.get(i); // recupere la largeur calculee precedemment
            for (int j = 0; j < countWordLineByLine.get(i); j++) {
                float yPosition = heightTopPart + getResources().getDimension(R.dimen.header_height_game) +
                        (heightAvailableBottomPart - heightLines * scaleLine) / 2 + marginTopBottom + yCurrentPosition +
                        i * spaceBetweenTag * scaleLine;
                float xPosition = (widthAvailableBottomPart - widthLine * scaleLine) / 2 + marginLeftRight + xCurrentPosition +
                        j * spaceBetweenTag * scaleLine;

                // Tags scale about their centre, so the drawn left and top edges move inward by
                // half the size lost, and setX and setY subtract that shift. A 200 px tag at 0.8
                // draws 160 px starting 20 px in, so setX uses xPosition - 20 to put the drawn
                // edge at xPosition.
                ViewHelper.setPivotX(mViewBottomLetter.get(countDisplayedWord), mViewBottomLetter.get(countDisplayedWord).getMeasuredWidth() / 2.0f);
                ViewHelper.setPivotY(mViewBottomLetter.get(countDisplayedWord), mViewBottomLetter.get(countDisplayedWord).getMeasuredHeight() / 2.0f);
                ViewHelper.setScaleX(mViewBottomLetter.get(countDisplayedWord), scaleLine);
                ViewHelper.setScaleY(mViewBottomLetter.get(countDisplayedWord), scaleLine);

                ViewHelper.setX(mViewBottomLetter.get(countDisplayedWord), xPosition - (mViewBottomLetter.get(countDisplayedWord).getMeasuredWidth() -
                        mViewBottomLetter.get(countDisplayedWord).getMeasuredWidth() * scaleLine) / 2);
                ViewHelper.setY(mViewBottomLetter.get(countDisplayedWord), yPosition - (mViewBottomLetter.get(countDisplayedWord).getMeasuredHeight() -
                        mViewBottomLetter.get(countDisplayedWord).getMeasuredHeight() * scaleLine) / 2);

                // Advance by the drawn width; the gap between tags enters xPosition through j.
                xCurrentPosition += mViewBottomLetter.get(countDisplayedWord).getMeasuredWidth() * scaleLine;
                countDisplayedWord++;
            }
            yCurrentPosition += heightLine;
            xCurrentPosition = 0;
        }
        // Tags are added hidden; displayLetterBottomView shows them later in the intro.
        addLetterBottomView();

        // add find by text
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The label sits just below the grid.
        lp1.topMargin = (int) (mGridHeight + mGridTopMargin + getResources().getDimension(R.dimen.spacing_10) + 0.5f);
        mFindByTextView.setLayoutParams(lp1);
        addView(mFindByTextView);

        // Grid-name text view
        FrameLayout gridNameFl = new FrameLayout(getContext());
        // Overlay frame matching the grid's bounds, so the grid name appears centred over the
        // tokens.
        LayoutParams lp2 = new LayoutParams(mGridWidth, mGridHeight);
        lp2.gravity = Gravity.TOP | Gravity.LEFT;
        lp2.leftMargin = gridLeftMargin;
        lp2.topMargin = mGridTopMargin;
        gridNameFl.setLayoutParams(lp2);
        addView(gridNameFl);

        mGridNameTextView = new AutoResizeTextViewRobotoSlabBold(getContext());
        mGridNameTextView.setMaxLines(3);
        mGridNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_32));
        mGridNameTextView.setTextColor(getResources().getColor(R.color.text_on_color));
        mGridNameTextView.setGravity(Gravity.CENTER);
        mGridNameTextView.setText(mGridName);
        // Stays hidden until displayGridName's animation starts.
        mGridNameTextView.setVisibility(GONE);
        gridNameFl.addView(mGridNameTextView);

        // Starts the intro chain; displayHandTuto only adds the hidden hand image here, and the
        // hand moves later, from displayInitIndications.
        displayGridName(fromNewLevel);
        displayHandTuto();
    }

    /**
     * Adds the hand image, hidden, only when the tutorial was armed and coordinates exist;
     * animateHandTuto makes it visible.
     */
    public void displayHandTuto(){
        if(mDisplayHandTuto && mCoordinatesSolutionOfFirstAnswer != null ){
            mHandImageView = new ImageView(getContext());
            mHandImageView.setImageResource(R.drawable.ic_hand_tuto);
            mHandImageView.setScaleType(ImageView.ScaleType.MATRIX);
            mHandImageView.setVisibility(INVISIBLE);
            addView(mHandImageView);
        }
    }

    /**
     * Builds the hand steps: fade in over the first solution letter, one 1000 ms move to the
     * centre of each following letter, then fade out; the steps are played in sequence as a loop.
     * With a three-letter answer one pass lasts 500 + 1000 + 1000 + 500 = 3000 ms.
     */
    private void animateHandTuto(){
        if(mDisplayHandTuto && mCoordinatesSolutionOfFirstAnswer != null){
            if(mHandTutoAnimatorList.size() == 0){
                Animator anim;
                ArrayList<Animator> moveAnimatorList;
                AnimatorSet moveAnimatorSet;

                // Coordinates are {column, row} while mViewMatrix is indexed [row][column], hence
                // index 1 before index 0.
                TokenView currentTokenView = mViewMatrix[mCoordinatesSolutionOfFirstAnswer[0][1]][mCoordinatesSolutionOfFirstAnswer[0][0]];
                anim = ObjectAnimator.ofFloat(mHandImageView, "alpha", 0, 1);
                anim.setDuration(500);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mHandImageView.setVisibility(VISIBLE);
                        // The hand is placed when the fade starts, so it uses the token's position
                        // at that moment, centred using getWidthView and getHeightView.
                        ViewHelper.setX(mHandImageView, ViewHelper.getX(mViewMatrix[mCoordinatesSolutionOfFirstAnswer[0][1]][mCoordinatesSolutionOfFirstAnswer[0][0]]) +
                                mViewMatrix[mCoordinatesSolutionOfFirstAnswer[0][1]][mCoordinatesSolutionOfFirstAnswer[0][0]].getWidthView()/2.0f);
                        ViewHelper.setY(mHandImageView, ViewHelper.getY(mViewMatrix[mCoordinatesSolutionOfFirstAnswer[0][1]][mCoordinatesSolutionOfFirstAnswer[0][0]]) +
                                mViewMatrix[mCoordinatesSolutionOfFirstAnswer[0][1]][mCoordinatesSolutionOfFirstAnswer[0][0]].getHeightView()/2.0f );
                    }
                });
                mHandTutoAnimatorList.add(anim);

                for(int i = 1; i < mCoordinatesSolutionOfFirstAnswer.length; i++){
                    TokenView nextTokenView = mViewMatrix[mCoordinatesSolutionOfFirstAnswer[i][1]][mCoordinatesSolutionOfFirstAnswer[i][0]];

                    moveAnimatorList = new ArrayList<>();
                    // Each move goes from the centre of the current letter to the centre of the
                    // next, so every move ends where the following one begins.
                    anim = ObjectAnimator.ofFloat(mHandImageView, "translationX", ViewHelper.getX(currentTokenView) + currentTokenView.getWidthView()/2.0f,
                            ViewHelper.getX(nextTokenView) + nextTokenView.getWidthView()/2.0f);
                    moveAnimatorList.add(anim);

                    anim = ObjectAnimator.ofFloat(mHandImageView, "translationY", ViewHelper.getY(currentTokenView) + currentTokenView.getHeightView()/2.0f,
                            ViewHelper.getY(nextTokenView) + nextTokenView.getHeightView()/2.0f);
                    moveAnimatorList.add(anim);

                    moveAnimatorSet = new AnimatorSet();
                    moveAnimatorSet.playTogether(moveAnimatorList);
                    moveAnimatorSet.setDuration(1000);
                    mHandTutoAnimatorList.add(moveAnimatorSet);

                    currentTokenView = nextTokenView;
                }

                anim = ObjectAnimator.ofFloat(mHandImageView, "alpha", 1, 0);
                anim.setDuration(500);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mHandImageView.setVisibility(INVISIBLE);
                    }
                });
                mHandTutoAnimatorList.add(anim);
            }

            // A fresh set on each call, built from the same step animators.
            mAnimatorHandTuto = new AnimatorSet();
            mAnimatorHandTuto.playSequentially(mHandTutoAnimatorList);
            // The set restarts itself each time it ends, so the tutorial repeats, until it is
            // cancelled (a cancel ends it too).
            mAnimatorHandTuto.addListener(new AnimatorListenerAdapter() {
                // Set by cancel, so the end callback that follows does not restart the loop.
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try{
                        if (!mCancelled) mAnimatorHandTuto.start();
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            });
            mAnimatorHandTuto.start();
        }
    }

    /**
     * Hides the hand and stops its loop; letterSequenceIsCorrect calls it once the player has
     * found a word.
     */
    private void dismissHandTuto(){
        if(mHandImageView != null){
            mHandImageView.setVisibility(INVISIBLE);
        }

        if(mAnimatorHandTuto != null){
            mAnimatorHandTuto.cancel();
        }
    }

    /**
     * First intro step: scales the grid name from 0 to 1 with overshoot in 500 ms, delayed 500 ms
     * when the build came from a size change, then hands over to dismissGridName.
     */
    public void displayGridName(final boolean fromNewLevel) {
        List<Animator> listAnimators = new ArrayList<>();
        ObjectAnimator objectAnimator;

        objectAnimator = ObjectAnimator.ofFloat(mGridNameTextView, "scaleX", 0f, 1f);
        listAnimators.add(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(mGridNameTextView, "scaleY", 0f, 1f);
        listAnimators.add(objectAnimator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(listAnimators);
        animatorSet.setInterpolator(new OvershootInterpolator(1.5f));
        animatorSet.setDuration(500);
        if (!fromNewLevel) {
            animatorSet.setStartDelay(500);
        }
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                // Scale is forced to 0 before the view is made visible, so the text shows nothing
                // during the start delay until the scale-up runs.
                ViewHelper.setScaleX(mGridNameTextView, 0f);
                ViewHelper.setScaleY(mGridNameTextView, 0f);
                mGridNameTextView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                dismissGridName(fromNewLevel);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Holds the name for 1000 ms, shrinks and fades it in 350 ms, hides it, then starts the token
     * drop through displayLetters.
     */
    private void dismissGridName(final boolean fromNewLevel) {
        List<Animator> listAnimators = new ArrayList<>();
        ObjectAnimator objectAnimator;

        objectAnimator = ObjectAnimator.ofFloat(mGridNameTextView, "scaleX", 1, 0);
        listAnimators.add(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(mGridNameTextView, "scaleY", 1, 0);
        listAnimators.add(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(mGridNameTextView, "alpha", 1, 0);
        listAnimators.add(objectAnimator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(listAnimators);
        animatorSet.setDuration(350);
        animatorSet.setStartDelay(1000);
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                mGridNameTextView.setVisibility(GONE);
                displayLetters();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        animatorSet.start();
    }

    public int getGridHeight() {
        return mGridHeight;
    }

    public int getGridWidth() {
        return mGridWidth;
    }

    /**
     * Recolours only the border stroke; mBackgroundGridFl is created in initView, so this needs a
     * finished layout.
     */
    public void setBlueBgGrid() {
        GradientDrawable gd = (GradientDrawable) mBackgroundGridFl.getBackground();
        if (gd != null) {
            gd.setStroke((int) (getResources().getDimension(R.dimen.spacing_5) + 0.5f), getResources().getColor(R.color.bgtk_bl));
        }
    }

    public void setGreyBgGrid() {
        GradientDrawable gd = (GradientDrawable) mBackgroundGridFl.getBackground();
        if (gd != null) {
            gd.setStroke((int) (getResources().getDimension(R.dimen.spacing_5) + 0.5f), getResources().getColor(R.color.bd_grid));
        }
    }

    /**
     * Creates one hidden token per non-empty cell at its resting position in a new mViewMatrix;
     * tokens are added after the background frame, so they draw above it.
     */
    private void addLetterGridView() {
        mViewMatrix = new TokenView[mMatrixSize][mMatrixSize];
        for (int i = 0; i < mMatrixSize; i++) {
            for (int j = 0; j < mMatrixSize; j++) {
                if (!mGameMatrix[i][j].isEmpty()) {
                    TokenView tokenView = new TokenView(getContext());
                    tokenView.setHeight(mTokenHeight);
                    tokenView.setLayoutParams(new LayoutParams(mTokenWidth, mTokenHeight));
                    tokenView.setText(mGameMatrix[i][j]);
                    tokenView.setNormalToken();
                    tokenView.setVisibility(View.GONE);
                    ViewHelper.setPivotX(tokenView, tokenView.getWidthView() / 2.0f);
                    ViewHelper.setPivotY(tokenView, tokenView.getHeightView() / 2.0f);
                    ViewHelper.setY(tokenView, mYPositionMatrix[i][j]);
                    ViewHelper.setX(tokenView, mXPositionMatrix[i][j]);
                    addView(tokenView);
                    mViewMatrix[i][j] = tokenView;
                }
            }
        }
    }

    /**
     * Second intro step: with animations disabled every token simply becomes visible; otherwise
     * each hidden token is moved above the top edge and dropped to its row, and the tags follow
     * once the drop ends.
     */
    private void displayLetterGridView() {
        if (AppController.isAnimationDisable()) {
            for (int i = 0; i < mMatrixSize; i++) {
                for (int j = 0; j < mMatrixSize; j++) {
                    if (mViewMatrix[i][j] != null && mViewMatrix[i][j].getVisibility() != View.VISIBLE) {
                        mViewMatrix[i][j].setVisibility(View.VISIBLE);
                    }
                }
            }
            displayLetterBottomView();
        } else {
            List<Animator> animatorList = new ArrayList<>();

            for (int i = 0; i < mMatrixSize; i++) {
                for (int j = 0; j < mMatrixSize; j++) {
                    if (mViewMatrix[i][j] != null && mViewMatrix[i][j].getVisibility() != View.VISIBLE) {
                        ViewHelper.setY(mViewMatrix[i][j], -1 * mViewMatrix[i][j].getHeightView());
                        mViewMatrix[i][j].setVisibility(View.VISIBLE);
                    }
                }
            }

            Random r = new Random();
            int index = 0;
            // Rows are walked from bottom to top and index grows once per row, so the bottom row
            // lands first. Each token waits index * 100 ms plus a random 25 to 99 ms; in a 5-row
            // grid the bottom row starts within 25 to 99 ms and the top row within 425 to 499 ms.
            for (int i = mMatrixSize - 1; i >= 0; i--) {
                for (int j = 0; j < mMatrixSize; j++) {
                    if (mViewMatrix[i][j] != null) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mViewMatrix[i][j], "translationY", ViewHelper.getY(mViewMatrix[i][j]), mYPositionMatrix[i][j]);
                        objectAnimator.setStartDelay(index * 100 + r.nextInt(75) + 25);
                        objectAnimator.setDuration(350);
                        animatorList.add(objectAnimator);
                    }
                }
                index++;
            }

            gridAnimatorSet = new AnimatorSet();
            gridAnimatorSet.playTogether(animatorList);
            gridAnimatorSet.setInterpolator(new DecelerateInterpolator());
            gridAnimatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                    displayLetterBottomView();
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                }
            });
            gridAnimatorSet.start();
        }
    }

    /**
     * Shows where a word lies: each token turns correct when its scale pulse starts, 250 ms after
     * the previous one, and CycleInterpolator(1) makes each pulse rise to 1.1, dip to 0.9 and
     * return to 1. Touch is locked for the whole set, and the tokens are stored so cleanViews
     * keeps them coloured as correct.
     */
    public void highlightSolutionWord(int[][] coordinatesSolutionOfWord, int indexWord) {
        if (coordinatesSolutionOfWord != null) {
            List<com.nineoldandroids.animation.Animator> animatorList = new ArrayList<>();
            mListColorSolutionLetters.clear();
            for (int i = 0; i < coordinatesSolutionOfWord.length; i++) {
                final TokenView tokenView = mViewMatrix[coordinatesSolutionOfWord[i][1]][coordinatesSolutionOfWord[i][0]];
                mListColorSolutionLetters.add(mViewMatrix[coordinatesSolutionOfWord[i][1]][coordinatesSolutionOfWord[i][0]]);

                ValueAnimator animObj = ObjectAnimator.ofFloat(mViewMatrix[coordinatesSolutionOfWord[i][1]][coordinatesSolutionOfWord[i][0]], "scaleX", 1, 1.1f);
                animObj.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        tokenView.setCorrectToken();
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    }
                });
                animObj.setDuration(250);
                animObj.setStartDelay(i * 250);
                animatorList.add(animObj);

                animObj = ObjectAnimator.ofFloat(mViewMatrix[coordinatesSolutionOfWord[i][1]][coordinatesSolutionOfWord[i][0]], "scaleY", 1, 1.1f);
                animObj.setDuration(250);
                animObj.setStartDelay(i * 250);
                animatorList.add(animObj);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.setInterpolator(new CycleInterpolator(1));
            animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    lockTouch();
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    unlockTouch();
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Adds every tag as a hidden child; used on the first build and after resetView has removed
     * them.
     */
    private void addLetterBottomView() {
        for (TagView tagView : mViewBottomLetter) {
            tagView.setVisibility(GONE);
            addView(tagView);
        }
    }

    /**
     * Third intro step: makes hidden tags visible, fading them in over 350 ms unless animations
     * are disabled, then moves on to displayInitIndications.
     */
    private void displayLetterBottomView() {
        if (AppController.isAnimationDisable()) {
            for (TagView tagView : mViewBottomLetter) {
                if (tagView.getVisibility() != View.VISIBLE) {
                    tagView.setVisibility(View.VISIBLE);
                }
            }
            displayInitIndications();
        } else {
            List<com.nineoldandroids.animation.Animator> animatorList = new ArrayList<>();
            for (TagView tagView : mViewBottomLetter) {
                if (tagView.getVisibility() != View.VISIBLE) {
                    tagView.setVisibility(View.VISIBLE);
                    animatorList.add(ObjectAnimator.ofFloat(tagView, "alpha", 0.0f, 1.0f));
                }
            }

            letterBottomAnimatorSet = new AnimatorSet();
            letterBottomAnimatorSet.playTogether(animatorList);
            letterBottomAnimatorSet.setDuration(350);
            letterBottomAnimatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                    displayInitIndications();
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
                }
            });
            letterBottomAnimatorSet.start();
        }
    }

    /**
     * Resets the settlement counter before the tokens drop, so detection of the last word starts
     * over with each full display.
     */
    private void displayLetters() {
        mCountSettlementGridDone = 0;
        displayLetterGridView();
    }

    /**
     * Slides each tag down by (view height - Y) from its Y, so its top edge ends at the bottom
     * edge of the view; a tag at Y 800 in a 1000 px view ends at 1000.
     */
    public void dismissLetterBottomView() {
        List<com.nineoldandroids.animation.Animator> animatorList = new ArrayList<>();
        for (TagView tagView : mViewBottomLetter) {
            animatorList.add(ObjectAnimator.ofFloat(tagView, "translationY", ViewHelper.getY(tagView), ViewHelper.getY(tagView) + (mViewHeight - ViewHelper.getY(tagView))));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(350);
        animatorSet.setStartDelay(400);
        animatorSet.start();
    }

    /**
     * Last intro step: when start indications exist, the first tag resets its hint count with true
     * and the others with false. Each entry then adds one hidden hint to the tag named by its
     * element 0, and every tag displays its hints. The hand tutorial and onInitFinished follow
     * either way.
     */
    private void displayInitIndications() {
        if (mInitIndexWordIndexCharacterForIndicationUsed != null) {
            boolean isFirstTag = true;
            for (TagView tagView : mViewBottomLetter) {
                tagView.resetHintCount(isFirstTag);
                if(isFirstTag){
                    isFirstTag = false;
                }
            }

            for (int i = 0; i < mInitIndexWordIndexCharacterForIndicationUsed.size(); i++) {
                int indexWord = mInitIndexWordIndexCharacterForIndicationUsed.get(i)[0];
                mViewBottomLetter.get(indexWord).addHintLetterWithoutDisplayed();
            }
            for (TagView tagView : mViewBottomLetter) {
                tagView.displayHint();
            }
        }
        animateHandTuto();
        if (mOnGameViewCallback != null) {
            mOnGameViewCallback.onInitFinished();
        }
    }

    /**
     * The value is stored even before the label exists, so initView formats it when it creates the
     * label.
     */
    public void setFindByTextView(float findByCount) {
        mFindByCount = findByCount;
        if (mFindByTextView != null) {
            mFindByTextView.setText(getResources().getString(R.string.game_lbl_foundby_string_format, String.format("%.2f", mFindByCount)));
        }
    }

    /**
     * Fades the label out after a 400 ms delay.
     */
    public void dismissFindByTextView() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mFindByTextView, "alpha", 1.0F, 0.0F).setDuration(250);
        objectAnimator.setStartDelay(400);
        objectAnimator.start();
    }

    /**
     * Entry point once the host accepts the sequence: the tokens leave the grid and the tutorial
     * hand is dismissed.
     */
    public void letterSequenceIsCorrect(final int[][] coordinatesSolutionOfWord, final int indexWord) {
        animateGoodLetter(coordinatesSolutionOfWord, indexWord);
        dismissHandTuto();
    }

    /**
     * Entry point once the host rejects the sequence; the shake ends in cleanViews, which clears
     * the sequence for the next drag.
     */
    public void letterSequenceIsIncorrect(final int[][] coordinatesSolutionOfWord, final int indexWord) {
        animateErrorLetter(coordinatesSolutionOfWord, indexWord);
    }

    /**
     * Restarts the current level in place: stop the intro sets, replace every token with a fresh
     * one from mGameMatrix, mark every tag unfound and re-add it hidden, then run the intro from
     * the token drop, without the grid name.
     */
    public void resetView() {
        cancelAnimation();

        for (int i = 0; i < mMatrixSize; i++) {
            for (int j = 0; j < mMatrixSize; j++) {
                if (mViewMatrix[i][j] != null) {
                    removeView(mViewMatrix[i][j]);
                    mViewMatrix[i][j] = null;
                }
            }
        }
        addLetterGridView();

        for (TagView tagView : mViewBottomLetter) {
            tagView.setFind(false);
            removeView(tagView);
        }
        mListColorSolutionLetters.clear();
        addLetterBottomView();

        displayLetters();
    }

    /**
     * Adds one hint letter to the word's tag, then pulses it three times around its current scale
     * by up to 10%; a tag drawn at 0.8 swings between 0.72 and 0.88.
     */
    public void displayIndicationLetter(int indexWord) {
        mViewBottomLetter.get(indexWord).addHintLetter();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(mViewBottomLetter.get(indexWord), "scaleX", ViewHelper.getScaleX(mViewBottomLetter.get(indexWord)),
                        ViewHelper.getScaleX(mViewBottomLetter.get(indexWord)) + ViewHelper.getScaleX(mViewBottomLetter.get(indexWord)) * 0.1f),
                ObjectAnimator.ofFloat(mViewBottomLetter.get(indexWord), "scaleY", ViewHelper.getScaleY(mViewBottomLetter.get(indexWord)),
                        ViewHelper.getScaleY(mViewBottomLetter.get(indexWord)) + ViewHelper.getScaleY(mViewBottomLetter.get(indexWord)) * 0.1f));
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new CycleInterpolator(3));
        animatorSet.start();
    }

    /**
     * Stops the intro sets held in these three fields if they are running.
     */
    private void cancelAnimation() {
        if (gridAnimatorSet != null) {
            gridAnimatorSet.cancel();
        }
        if (letterBottomAnimatorSet != null) {
            letterBottomAnimatorSet.cancel();
        }
        if (indicationsAnimatorSet != null) {
            indicationsAnimatorSet.cancel();
        }
    }

    /**
     * Each touched token gets its own spring moving from 1 to 0; the listener maps the value to
     * scale 1 - 0.1 * value, so the token snaps to 0.9 and springs back to full size, with the
     * bounce set by TENSION and DAMPER.
     */
    private void animateTouchLetter(final View tokenView) {
        Spring spring = mSpringSystem.createSpring();
        SpringConfig config = new SpringConfig(TENSION, DAMPER);
        spring.setSpringConfig(config);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                float scale = 1f - (0.1f * value);
                ViewHelper.setScaleX(tokenView, scale);
                ViewHelper.setScaleY(tokenView, scale);
            }
        });
        spring.setCurrentValue(1);
        spring.setEndValue(0);
    }

    /**
     * Value 0 maps to scale 1 in the touch listener; the spring is then removed from the shared
     * system, so it stops rescaling a token that other animators are about to move and scale.
     */
    private void destroyAllSpring() {
        for (Spring spring : mSpringSystem.getAllSprings()) {
            spring.setCurrentValue(0);
            spring.destroy();
        }
    }

    /**
     * Marks each traced token wrong and rocks it up to 5 degrees with two cycles in 350 ms; when
     * that ends, springs are cleared and cleanViews recolours the tokens and empties the sequence.
     */
    private void animateErrorLetter(int[][] coordinatesSolutionOfWord, int indexWord) {
        final List<com.nineoldandroids.animation.Animator> animatorList = new ArrayList<>();

        for (Point point : mPointSequence) {
            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "rotation", 0, 5));
            mViewMatrix[point.x][point.y].setWrongToken();
        }

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(350);
        animatorSet.setInterpolator(new CycleInterpolator(2));
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                destroyAllSpring();
                cleanViews();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * First phase of a found word: tokens turn correct and fly into one centred row across the
     * grid middle, each overlapping the previous by 20% and scaled to a common size, over 250 ms.
     * A word under 4 letters gets the size of a 4-letter word: with a 490 px grid the size is 490
     * / 3.4 ≈ 144 px, and in a 720 px view three letters start at (720 - 2.6 * 144) / 2 ≈ 173 px,
     * one every 115 px.
     */
    private void animateGoodLetter(final int[][] coordinatesSolutionOfWord, final int indexWord) {
        destroyAllSpring();
        List<Animator> animatorList = new ArrayList<>();

        int j = 0;
        final View[] viewArray = new View[mPointSequence.size()];
        float percentOverlap = 0.8f;
        float sizeLetterAfterAnim;
        if (mPointSequence.size() < 4) {
            sizeLetterAfterAnim = mGridWidth / (1 + (3 * percentOverlap));
        } else {
            sizeLetterAfterAnim = mGridWidth / (1 + (mPointSequence.size() - 1) * percentOverlap);
        }
        final float yPosition = (mGridHeight - sizeLetterAfterAnim) / 2 + mGridTopMargin;

        final float xPositionFixed = (mViewWidth - (1 + (mPointSequence.size() - 1) * percentOverlap) * sizeLetterAfterAnim) / 2;

        for (Point point : mPointSequence) {
            mViewMatrix[point.x][point.y].setCorrectToken();
            // Pivot at the top-left, so scaling leaves the translated corner in place.
            ViewHelper.setPivotX(mViewMatrix[point.x][point.y], 0);
            ViewHelper.setPivotY(mViewMatrix[point.x][point.y], 0);

            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "translationX",
                    ViewHelper.getX(mViewMatrix[point.x][point.y]),
                    sizeLetterAfterAnim * percentOverlap * j + xPositionFixed));

            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "translationY",
                    ViewHelper.getY(mViewMatrix[point.x][point.y]),
                    yPosition));

            // Both axes use the width ratio, so the token keeps its aspect ratio and its width
            // becomes the target size.
            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "scaleX", 1, sizeLetterAfterAnim / mViewMatrix[point.x][point.y].getWidth()));
            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "scaleY", 1, sizeLetterAfterAnim / mViewMatrix[point.x][point.y].getWidth()));

            viewArray[j] = mViewMatrix[point.x][point.y];
            j++;
        }

        // keep best z-index
        for (int i = mPointSequence.size() - 1; i >= 0; i--) {
            // Walking backwards and bringing each token to the front leaves the first letter on
            // top, so in the overlapping row every letter covers the one after it.
            mViewMatrix[mPointSequence.get(i).x][mPointSequence.get(i).y].setVisibility(View.INVISIBLE);
            mViewMatrix[mPointSequence.get(i).x][mPointSequence.get(i).y].bringToFront();
            mViewMatrix[mPointSequence.get(i).x][mPointSequence.get(i).y].setVisibility(View.VISIBLE);
        }

        // save the moved views to remove them later
        mViewToRemoveByWord.set(indexWord, viewArray);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(250);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        final float finalSizeLetterAfterAnim = sizeLetterAfterAnim;
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                animStackLetters(coordinatesSolutionOfWord, indexWord, finalSizeLetterAfterAnim);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Second phase: after 350 ms the row tightens to a 15% step in 200 ms and is recentred for its
     * new width; three 144 px letters then span (1 + 2 * 0.15) * 144 ≈ 187 px.
     */
    private void animStackLetters(final int[][] coordinatesSolutionOfWord, final int indexWord, float sizeLetterAfterAnim) {
        List<com.nineoldandroids.animation.Animator> animatorList = new ArrayList<>();
        int j = 0;

        float percentOverlap = 0.15f;
        float xPositionFixed = (mViewWidth - (1 + (mPointSequence.size() - 1) * percentOverlap) * sizeLetterAfterAnim) / 2;

        for (Point point : mPointSequence) {
            ViewHelper.setPivotX(mViewMatrix[point.x][point.y], 0);
            ViewHelper.setPivotY(mViewMatrix[point.x][point.y], 0);

            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "translationX",
                    ViewHelper.getX(mViewMatrix[point.x][point.y]),
                    sizeLetterAfterAnim * percentOverlap * j + xPositionFixed));
            j++;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setStartDelay(350);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                animDismissLetters(coordinatesSolutionOfWord, indexWord);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Final phase: the tag is brought above the tokens, then each token shrinks to half the tag's
     * measured height and moves onto it. Before the 200 ms animation plays, the traced cells are
     * nulled, the path is compared with the solution, cleanViews empties the sequence and the grid
     * model is compacted. The views keep animating because the animators and mViewToRemoveByWord
     * still reference them.
     */
    private void animDismissLetters(final int[][] coordinatesSolutionOfWord, final int indexWord) {
        List<com.nineoldandroids.animation.Animator> animatorList = new ArrayList<>();
        int j = 0;

        mViewBottomLetter.get(indexWord).setVisibility(View.INVISIBLE);
        mViewBottomLetter.get(indexWord).bringToFront();
        mViewBottomLetter.get(indexWord).setVisibility(View.VISIBLE);
        mViewBottomLetter.get(indexWord).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int widthWord = mViewBottomLetter.get(indexWord).getMeasuredWidth();
        float heightWord = mViewBottomLetter.get(indexWord).getMeasuredHeight() * 0.5f;

        for (Point point : mPointSequence) {
            ViewHelper.setPivotX(mViewMatrix[point.x][point.y], 0);
            ViewHelper.setPivotY(mViewMatrix[point.x][point.y], 0);

            // Target X centres the scaled token in the tag's width: with a 200 px tag and a token
            // scaled to 40 px, it starts at the tag's X + 80.
            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "translationX",
                    ViewHelper.getX(mViewMatrix[point.x][point.y]),
                    ViewHelper.getX(mViewBottomLetter.get(indexWord)) + (widthWord - mViewMatrix[point.x][point.y].getWidth() * (heightWord / mViewMatrix[point.x][point.y].getHeight())) / 2));

            // The tag is 2 * heightWord tall and the scaled token is heightWord tall, so the token
            // sits in the vertical middle, a quarter of the tag height below its top.
            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "translationY",
                    ViewHelper.getY(mViewMatrix[point.x][point.y]),
                    ViewHelper.getY(mViewBottomLetter.get(indexWord)) + (2 * heightWord - mViewMatrix[point.x][point.y].getHeight() * (heightWord / mViewMatrix[point.x][point.y].getHeight())) / 2));

            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "scaleX",
                    ViewHelper.getScaleX(mViewMatrix[point.x][point.y]),
                    heightWord / mViewMatrix[point.x][point.y].getHeight()));

            animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[point.x][point.y], "scaleY",
                    ViewHelper.getScaleY(mViewMatrix[point.x][point.y]),
                    heightWord / mViewMatrix[point.x][point.y].getHeight()));
            j++;
        }

        // The traced path counts as the expected one only when it has the solution's length and
        // each cell equals the solution's {column, row} at the same position; a null solution
        // counts as a mismatch. The result reaches onSettlementGridFinished.
        boolean isGoodSolutionSequence = true;
        int indexLetter = 0;
        if (coordinatesSolutionOfWord == null || mPointSequence.size() != coordinatesSolutionOfWord.length) {
            isGoodSolutionSequence = false;
        }
        for (Point point : mPointSequence) {
            // Nulling these cells is what lets dropLetterInViewMatrix close the gaps they leave.
            mViewMatrix[point.x][point.y] = null;
            if (isGoodSolutionSequence && coordinatesSolutionOfWord != null && mPointSequence.size() == coordinatesSolutionOfWord.length &&
                    (coordinatesSolutionOfWord[indexLetter][0] != point.y || coordinatesSolutionOfWord[indexLetter][1] != point.x)) {
                isGoodSolutionSequence = false;
            }
            indexLetter++;
        }
        final boolean isGoodSolutionSequenceFinal = isGoodSolutionSequence;

        cleanViews();

        dropLetterInViewMatrix();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                displayWord(indexWord, isGoodSolutionSequenceFinal);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Marks the tag found and pulses it once by 15% while the validation sound plays; at the end
     * the moved token views are removed from the layout, the word's slot is released and the grid
     * settles.
     */
    private void displayWord(final int indexWord, final boolean isGoodSolutionSequence) {
        String word = mWordsArray[indexWord];

        mViewBottomLetter.get(indexWord).setFind(true);

        mViewBottomLetter.get(indexWord).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        List<com.nineoldandroids.animation.Animator> animatorList = new ArrayList<>(word.length());
        animatorList.add(ObjectAnimator.ofFloat(mViewBottomLetter.get(indexWord), "scaleX", ViewHelper.getScaleX(mViewBottomLetter.get(indexWord)),
                ViewHelper.getScaleX(mViewBottomLetter.get(indexWord)) + ViewHelper.getScaleX(mViewBottomLetter.get(indexWord)) * 0.15f));
        animatorList.add(ObjectAnimator.ofFloat(mViewBottomLetter.get(indexWord), "scaleY", ViewHelper.getScaleY(mViewBottomLetter.get(indexWord)),
                ViewHelper.getScaleY(mViewBottomLetter.get(indexWord)) + ViewHelper.getScaleY(mViewBottomLetter.get(indexWord)) * 0.15f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setInterpolator(new CycleInterpolator(1));
        animatorSet.setDuration(350);
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                SoundManager.getInstance().playWordValidated();
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                for (int i = 0; i < mViewToRemoveByWord.get(indexWord).length; i++) {
                    if (mViewToRemoveByWord.get(indexWord) != null) {
                        removeView(mViewToRemoveByWord.get(indexWord)[i]);
                    }
                }
                // The array is emptied before its slot is released, which drops its references to
                // the removed views.
                Arrays.fill(mViewToRemoveByWord.get(indexWord), null);
                mViewToRemoveByWord.set(indexWord, null);
                animateSettlementGrid(isGoodSolutionSequence);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Moves every token whose Y differs from its row's resting Y, using a 450 ms overshoot; after
     * dropLetterInViewMatrix these include every token that moved down a row. The counter rises at
     * start, so the settlement whose count equals the word count reports isFinish as true.
     */
    private void animateSettlementGrid(final boolean isGoodSolutionSequence) {
        List<com.nineoldandroids.animation.Animator> animatorList = new ArrayList<>();
        for (int i = 0; i < mMatrixSize; i++) {
            for (int j = 0; j < mMatrixSize; j++) {
                if (mViewMatrix[i][j] != null && ViewHelper.getY(mViewMatrix[i][j]) != mYPositionMatrix[i][j]) {
                    animatorList.add(ObjectAnimator.ofFloat(mViewMatrix[i][j], "translationY", ViewHelper.getY(mViewMatrix[i][j]), mYPositionMatrix[i][j]));
                }
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(450);
        animatorSet.setInterpolator(new OvershootInterpolator(1));
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            boolean isLastSettlement = false;

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                mCountSettlementGridDone++;
                isLastSettlement = mCountSettlementGridDone == mWordsArray.length;
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                if (mOnGameViewCallback != null) {
                    mOnGameViewCallback.onSettlementGridFinished(isLastSettlement, isGoodSolutionSequence);
                }
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });
        animatorSet.start();
    }

    /**
     * Compacts each column downward: scanning from the bottom, countSpace counts the empty cells
     * seen so far, and each token moves down by that many. A column holding A, empty, B, empty
     * from top to bottom becomes empty, empty, A, B. Cells empty in the game matrix also count as
     * gaps, so tokens fall through them.
     */
    private void dropLetterInViewMatrix() {
        for (int i = 0; i < mMatrixSize; i++) {
            int countSpace = 0;
            for (int j = mMatrixSize - 1; j >= 0; j--) {
                if (mViewMatrix[j][i] != null && countSpace > 0) {
                    mViewMatrix[j + countSpace][i] = mViewMatrix[j][i];
                    mViewMatrix[j][i] = null;
                } else if (mViewMatrix[j][i] == null) {
                    countSpace++;
                }
            }
        }
    }

    /**
     * All layout depends on the view size, so the whole view is built here, after the views of an
     * earlier size are removed. This is the first point where mViewWidth and mViewHeight are known.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        removeAllViews();
        // Passing false makes the grid name wait 500 ms before appearing.
        initView(false);
    }

    /**
     * Returning true in every case keeps the gesture coming to this view, so move and up events
     * still arrive, and are consumed, while touch is locked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mLockTouch) {
            final int action = event.getAction();
            switch (action) {
                // Down and move both add whatever token lies under the finger.
                case MotionEvent.ACTION_DOWN:
                    int xDown = Math.round(event.getX());
                    int yDown = Math.round(event.getY());
                    hitTest(xDown, yDown);
                    break;

                case MotionEvent.ACTION_MOVE:
                    int xMove = Math.round(event.getX());
                    int yMove = Math.round(event.getY());
                    hitTest(xMove, yMove);
                    break;

                // Finger up only reports the text; the sequence stays until
                // letterSequenceIsCorrect or letterSequenceIsIncorrect clears it.
                case MotionEvent.ACTION_UP:
                    AppLog.d("Answer: " + mLetterSequenceStringBuffer.toString());
                    if (mOnGameViewCallback != null) {
                        mOnGameViewCallback.onLetterSequenceFinished(mLetterSequenceStringBuffer.toString());
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Checks every token against the inner 80% of its area, inset 10% on each side, so a diagonal
     * drag past a corner does not catch a side neighbour; a 94 x 100 token has an active box of
     * about 75 x 80. An accepted token is marked selected and appended to the sequence and to the
     * text with a trailing space; it then springs, and the new text is reported.
     */
    private void hitTest(int eventX, int eventY) {
        for (int x = 0; x < mMatrixSize; x++) {
            for (int y = 0; y < mMatrixSize; y++) {
                if (mViewMatrix[x][y] != null) {
                    Rect letterBox = new Rect(Math.round(ViewHelper.getX(mViewMatrix[x][y]) + mTokenWidth * 0.1f),
                            Math.round(ViewHelper.getY(mViewMatrix[x][y]) + mTokenHeight * 0.1f),
                            Math.round(ViewHelper.getX(mViewMatrix[x][y]) + mTokenWidth * 0.9f),
                            Math.round(ViewHelper.getY(mViewMatrix[x][y]) + mTokenHeight * 0.9f));
                    if (letterBox.contains(eventX, eventY)) {
                        // x is the row and y the column here, matching mViewMatrix[x][y].
                        Point letterCoordinate = new Point(x, y);
                        if (isANeighborLastPoint(letterCoordinate)) {
                            mViewMatrix[x][y].setSelectedToken();
                            mPointSequence.add(letterCoordinate);
                            mLetterSequenceStringBuffer.append(String.format("%s ", mViewMatrix[x][y].getText()));
                            animateTouchLetter(mViewMatrix[x][y]);
                            if (mOnGameViewCallback != null) {
                                mOnGameViewCallback.onLetterSequenceChanged(mLetterSequenceStringBuffer.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts any cell when the sequence is empty; otherwise rejects a cell already in it and
     * accepts only the 8 cells around the last point, diagonals included. After (2,3), the cell
     * (3,4) is accepted and (4,3) is not.
     */
    private boolean isANeighborLastPoint(Point letterCoordinate) {
        if (mPointSequence.size() == 0) {
            return true;
        } else {
            for (Point point : mPointSequence) {
                if (point.x == letterCoordinate.x && point.y == letterCoordinate.y) {
                    return false;
                }
            }

            for (int xVariation = -1; xVariation < 2; xVariation++) {
                for (int yVariation = -1; yVariation < 2; yVariation++) {
                    if (letterCoordinate.x + xVariation == mPointSequence.get(mPointSequence.size() - 1).x &&
                            letterCoordinate.y + yVariation == mPointSequence.get(mPointSequence.size() - 1).y) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gives each traced token still in the grid its correct look if highlightSolutionWord coloured
     * it, or its normal look otherwise, then empties the sequence and its text.
     */
    private void cleanViews() {
        for (Point point : mPointSequence) {
            if (mViewMatrix[point.x][point.y] != null) {
                if (mListColorSolutionLetters.contains(mViewMatrix[point.x][point.y])) {
                    mViewMatrix[point.x][point.y].setCorrectToken();
                } else {
                    mViewMatrix[point.x][point.y].setNormalToken();
                }
            }
        }

        mPointSequence.clear();
        mLetterSequenceStringBuffer.delete(0, mLetterSequenceStringBuffer.length());
    }

    public float getSpaceBetweenBottomLine() {
        return mSpaceBetweenBottomLine;
    }

    public float getHeightAllBottomLines() {
        return mHeightAllBottomLines;
    }

    /** CALLBACK **/

    public interface OnGameViewCallback {
        /**
         * Called after each accepted token, with the space-separated letters traced so far.
         */
        void onLetterSequenceChanged(String letterSequence);

        /**
         * Called on finger up with the full text, which is empty when no token was touched.
         */
        void onLetterSequenceFinished(String letterSequence);

        /**
         * Called after each grid settlement; isFinish is true once settlements equal the word
         * count, and isGoodSolutionSequence tells whether the traced cells matched the given
         * solution in order.
         */
        void onSettlementGridFinished(boolean isFinish, boolean isGoodSolutionSequence);

        /**
         * Called at the end of the intro chain, after hints are shown and the tutorial hand has
         * started.
         */
        void onInitFinished();
    }
}
