/*
 * Tag that shows a number on the left and, on the right, either the found answer or a partial
 * hint. The hint is the first revealed tokens followed by one dot per unrevealed token, with
 * operator and operand dots in different sizes and colors. setData must run first: it splits the
 * answer with MathExpr, fixes the width to the widest layout any hint count could need, and builds
 * the hint text. The hint methods change the count and rebuild that text, and draw centers
 * whatever state is current.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.model.MathExpr;
import com.lanrevio.mathacademy.utils.AppLog;
import com.lanrevio.mathacademy.utils.Typefaces;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Represent a TagView.
 * <br/>
 * The tag number is drawn on the left. If the answer is found, the answer is drawn,
 * otherwise the revealed hint is drawn followed by one dot per remaining operand or operator.
 */
public class TagView extends View {

    private static final String PATH_FONT_ROBOTO_SLAB_BOLD = "font/RobotoSlab-Bold.ttf";
    private static final String PATH_FONT_OLDENBURG = "font/Oldenburg-Regular.ttf";
    String mAnswer;
    boolean mFind;
    /**
     * Count of revealed leading tokens. It may exceed the token count, in which case the loops
     * stop at the list size and no dots are drawn.
     */
    int mCountHint;
    int mNumber;
    /**
     * Answer split into operand and operator tokens by MathExpr. It stays null until setData, so
     * the hint methods and draw depend on setData having run.
     */
    ArrayList<String> mOperandOperatorList;
    private Paint mNumberPaint;
    private Paint mAnswerPaint;
    private Paint mOperandPointPaint;
    private Paint mOperatorPointPaint;
    private Rect mNumberBounds;
    /**
     * After setData, holds the bounds of all tokens joined. draw uses it as the width of the found
     * answer and as the vertical reference for both the answer and the hint.
     */
    private Rect mAnswerBounds;
    private Rect mHintBounds;
    /**
     * Width computed by setData and reported by onMeasure; 0 before setData is called.
     */
    int mWidthView;
    String mHint;
    private static final String POINT_CHAR = "\u2022";



    //====================================================================================================
    // TAG VIEW CONSTRUCTOR
    //====================================================================================================

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mNumberBounds = new Rect();
        mAnswerBounds = new Rect();
        mHintBounds = new Rect();

        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(getResources().getDimension(R.dimen.tag_number_font_size));
        // Center alignment makes the x passed in draw the middle of the number.
        mNumberPaint.setTextAlign(Paint.Align.CENTER);
        mNumberPaint.setColor(getResources().getColor(R.color.text_on_color));
        mNumberPaint.setTypeface(Typefaces.get(getContext(), getFontPathRobotoSlablBold()));

        mOperandPointPaint = new Paint();
        mOperandPointPaint.setAntiAlias(true);
        mOperandPointPaint.setColor(getResources().getColor(R.color.dot));

        mOperatorPointPaint = new Paint();
        mOperatorPointPaint.setAntiAlias(true);
        // Operator dots use the bg_grid color and operand dots use the dot color, so the two kinds
        // differ on screen.
        mOperatorPointPaint.setColor(getResources().getColor(R.color.bg_grid));

        mAnswerPaint = new Paint();
        mAnswerPaint.setAntiAlias(true);
        mAnswerPaint.setTextSize(getResources().getDimension(R.dimen.tag_answer_font_size));
        // Left alignment means draw passes the starting x of the answer or hint text.
        mAnswerPaint.setTextAlign(Paint.Align.LEFT);
        mAnswerPaint.setTypeface(Typefaces.get(getContext(), getFontPathOldenburg()));

        setBackgroundResource(R.drawable.bg_tag);
    }


    /**
     * Called from init during construction, so an override runs before the subclass's own field
     * initializers and should return a constant.
     */
    protected String getFontPathRobotoSlablBold() {
        return PATH_FONT_ROBOTO_SLAB_BOLD;
    }

    protected String getFontPathOldenburg() {
        return PATH_FONT_OLDENBURG;
    }

    /**
     * mWidthView is the fixed width of the tagView
     *
     * @return mWidthView
     */
    public int setData(String word, boolean find, int countHint, int number) {
        // mWidthView and mHint are reset as well, so each call to setData recomputes the layout
        // from scratch.
        mAnswer = word;
        mFind = find;
        mNumber = number;
        mCountHint = countHint;
        mWidthView = 0;
        mHint = "";

        // 1. Number bounds and fixed width
        mNumberPaint.getTextBounds(String.valueOf(mNumber), 0, String.valueOf(mNumber).length(), mNumberBounds);
        // The number bounds are kept for vertical centering in draw. The width starts with the
        // fixed tag_fix_width part, rounded to the nearest pixel.
        mWidthView += (int) (getResources().getDimension(R.dimen.tag_fix_width) + 0.5f);

        mOperandOperatorList = MathExpr.getOperandOperatorList(mAnswer);

        // 2. Widest answer width among all possible hint counts
        StringBuilder answerSb = new StringBuilder(mAnswer.length());
        int biggestAnswerWidth = 0;
        int answerWidth;
        // Tries every hint count k from 0 to the token count and keeps the widest layout, so the
        // width set here holds for any number of revealed tokens. For tokens 2, +, 3 with + as an
        // operator and k 1, the total is the width of "2", a space, an operator dot, a space and
        // an operand dot. At k 3 it is the joined text alone.
        for (int countLettersInResponse = 0; countLettersInResponse <= mOperandOperatorList.size(); countLettersInResponse++) {
            answerWidth = 0;

            answerSb.delete(0, answerSb.length());

            for (int j = 0; j < countLettersInResponse; j++) {
                answerSb.append(mOperandOperatorList.get(j));
            }
            mAnswerPaint.getTextBounds(answerSb.toString(), 0, answerSb.toString().length(), mAnswerBounds);

            answerWidth += mAnswerBounds.width();
            for (int i = countLettersInResponse; i < mOperandOperatorList.size(); i++) {
                // A space goes before every dot except one at index 0, which is the only dot with
                // no text in front of it. This gives the same spacing count that draw uses.
                if (i != 0) answerWidth += (int) (getResources().getDimension(R.dimen.space_between_dot) + 0.5f);
                if (Arrays.asList(MathExpr.OPERATOR_VALID).contains(mOperandOperatorList.get(i))) {
                    answerWidth += (int) (getResources().getDimension(R.dimen.size_operator_dot) + 0.5f);
                } else {
                    answerWidth += (int) (getResources().getDimension(R.dimen.size_operand_dot) + 0.5f);
                }
            }
            // The final pass, where k equals the token count, leaves mAnswerBounds holding the
            // bounds of every token joined.
            if (answerWidth > biggestAnswerWidth) biggestAnswerWidth = answerWidth;
        }
        mWidthView += biggestAnswerWidth;

        // Builds the initial hint from the countHint passed in.
        setHintStr();

        return mWidthView;
    }

    public int setData(String word, boolean find, int number) {
        // Same as the full setData, with no token revealed.
        return setData(word, find, 0, number);
    }

    public void resetHintCount(boolean isFirstTag) {
        if (isFirstTag) {
            // The first tag starts with the profile's default number of revealed tokens, and every
            // other tag starts with none. Nothing is redrawn here.
            mCountHint = ProfileManager.getDefaultHintDisplayed();
        } else {
            mCountHint = 0;
        }
        setHintStr();
    }

    public void addHintLetterWithoutDisplayed() {
        // Updates only the hint text; displayHint has to be called afterwards to show it.
        mCountHint ++;
        setHintStr();
    }

    private void setHintStr() {
        StringBuffer sb = new StringBuffer();

        // Joins the first min(mCountHint, token count) tokens and measures them, so draw can size
        // and place the hint.
        for (int i = 0; i < mCountHint && i < mOperandOperatorList.size(); i++) {
            sb.append(mOperandOperatorList.get(i));
        }

        mHint = sb.toString();
        mAnswerPaint.getTextBounds(mHint, 0, mHint.length(), mHintBounds);
    }

    public void displayHint() {
        invalidate();
    }

    public void setFind(boolean find) {
        mFind = find;
        invalidate();
    }

    public void addHintLetter() {
        // Same rebuild as setHintStr, followed by an immediate redraw.
        mCountHint++;

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mCountHint && i < mOperandOperatorList.size(); i++) {
            sb.append(mOperandOperatorList.get(i));
        }
        mHint = sb.toString();
        mAnswerPaint.getTextBounds(mHint, 0, mHint.length(), mHintBounds);

        displayHint();
    }


    //====================================================================================================
    // DRAWING TAGVIEW
    //====================================================================================================
    /**
     * Draws the tag number, then the answer if found, otherwise the hint followed by the dots.
     */
    @Override
    public void draw(Canvas canvas) {
        // The bg_tag background is drawn by super first, and the number, text and dots go on top.
        // exactCenterY of text bounds is negative for glyphs above the baseline, so subtracting it
        // from half the height lowers the baseline enough to center the glyphs. spacing_3 then
        // lifts them slightly.
        super.draw(canvas);

        //====================================================================================================
        // 0. Draw the tag number
        //====================================================================================================
        canvas.drawText(String.valueOf(mNumber),
                getResources().getDimension(R.dimen.tag_size_number) / 2f + (getResources().getDimension(R.dimen.spacing_2)), // -> Position X
                getResources().getDimension(R.dimen.tag_height_word) / 2f - (mNumberBounds.exactCenterY() + getResources().getDimension(R.dimen.spacing_3)), // -> Position Y
                mNumberPaint);

        //====================================================================================================
        // 1. Draw the answer
        // if found, set the color to green, and write the correct answer on the Tag
        //====================================================================================================
        if (mFind) {
            // The color is set on every draw because this one paint draws both the answer and the
            // hint in different colors. x centers the answer between the spacing_34 left offset
            // and the spacing_8 right margin.
            mAnswerPaint.setColor(getResources().getColor(R.color.good));

            canvas.drawText(mAnswer,
                    // Formula: left offset + (mWidthView - left offset - right margin - answer width) / 2
                    getResources().getDimension(R.dimen.spacing_34) + ((mWidthView - getResources().getDimension(R.dimen.spacing_34) - getResources().getDimension(R.dimen.spacing_8) - mAnswerBounds.width()) / 2f),
                    getResources().getDimension(R.dimen.tag_height_word) / 2f - (mAnswerBounds.exactCenterY() + getResources().getDimension(R.dimen.spacing_3)),
                    mAnswerPaint);

        //====================================================================================================
        // Else, draw the hint and the dots
        //====================================================================================================
        } else {
            mAnswerPaint.setColor(getResources().getColor(R.color.bg_sol));

            // Get the Dots + Text total length
            float widthDotAndText = 0;

            // Width of all remaining dots, with the spaces between them
            for (int i = mCountHint; i < mOperandOperatorList.size(); i++) {
                // Membership in MathExpr.OPERATOR_VALID decides the dot size, and no space is
                // added after the last token's dot.
                if (Arrays.asList(MathExpr.OPERATOR_VALID).contains(mOperandOperatorList.get(i))) {
                    widthDotAndText += getResources().getDimension(R.dimen.size_operator_dot);
                } else {
                    widthDotAndText += getResources().getDimension(R.dimen.size_operand_dot);
                }

                if (i != mOperandOperatorList.size() -1) {
                    widthDotAndText += getResources().getDimension(R.dimen.space_between_dot);
                }
            }

            // Add the width of the hint text, and the space drawn between it and the dots
            widthDotAndText += mHintBounds.width();
            // Adds one space between the hint and the dots only when both are present, matching
            // the jump made after the hint is drawn below. With every token revealed, no space is
            // added.
            if (!mHint.isEmpty() && mCountHint < mOperandOperatorList.size()) {
                widthDotAndText += getResources().getDimension(R.dimen.space_between_dot);
            }

            // Formula: left offset + (mWidthView - left offset - right margin - dots and text width) / 2
            float positionDotX = getResources().getDimension(R.dimen.spacing_34) + ((mWidthView - getResources().getDimension(R.dimen.spacing_34) - getResources().getDimension(R.dimen.spacing_8) - widthDotAndText) / 2f);

            //====================================================================================================
            // 1. Draw the Hint
            //====================================================================================================

            if (!mHint.isEmpty()) {
                // Draw the hint
                canvas.drawText(mHint,
                        positionDotX,
                        getResources().getDimension(R.dimen.tag_height_word) / 2f - (mAnswerBounds.exactCenterY() + getResources().getDimension(R.dimen.spacing_3)),
                        mAnswerPaint);

                // Move the position after the hint to allow a space before drawing the dot!
                positionDotX += mHintBounds.width() + getResources().getDimension(R.dimen.space_between_dot);
            }

            //====================================================================================================
            // 2. Draw the dots
            //====================================================================================================

            // Draw all dots
            for (int i = mCountHint; i < mOperandOperatorList.size(); i++) {

                // Dots are centered vertically on the tag height minus spacing_4. Each dot moves x
                // by its own diameter, plus a space except after the last token, exactly as
                // measured above.
                if (Arrays.asList(MathExpr.OPERATOR_VALID).contains(mOperandOperatorList.get(i))) {
                    canvas.drawCircle(
                            getResources().getDimension(R.dimen.size_operator_dot) / 2f + positionDotX,
                            (getResources().getDimension(R.dimen.tag_height_word) - getResources().getDimension(R.dimen.spacing_4)) / 2f,
                            getResources().getDimension(R.dimen.size_operator_dot) / 2f,
                            mOperatorPointPaint);

                    positionDotX += getResources().getDimension(R.dimen.size_operator_dot);

                // Operand
                } else {
                    canvas.drawCircle(
                            getResources().getDimension(R.dimen.size_operand_dot) / 2f + positionDotX,
                            (getResources().getDimension(R.dimen.tag_height_word) - getResources().getDimension(R.dimen.spacing_4)) / 2f,
                            getResources().getDimension(R.dimen.size_operand_dot) / 2f,
                            mOperandPointPaint);

                    positionDotX += getResources().getDimension(R.dimen.size_operand_dot);
                }

                if (i != mOperandOperatorList.size() - 1) {
                    positionDotX += getResources().getDimension(R.dimen.space_between_dot);
                }
            }
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Logs the packed measure specs on every measure pass.
        AppLog.d("[TAG_VIEW] widthMeasureSpec: " + widthMeasureSpec + " - heightMeasureSpec: " + heightMeasureSpec);

        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // mWidthView is 0 until setData runs. The height is the tag_height_word dimension rounded
        // to the nearest pixel.
        int desiredWidth = mWidthView;
        int desiredHeight = (int) (getResources().getDimension(R.dimen.tag_height_word) + 0.5f);

        // resolveSize keeps these sizes unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
        AppLog.d("[TAG_VIEW] width: " + desiredWidth + " - height: " + desiredHeight);
    }
}
