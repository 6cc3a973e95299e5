/*
 * Shows a tag: a fixed-width word box with a number badge drawn over its top-left corner, where
 * the word can be hidden behind bullet dots and revealed token by token as hints. setData pins the
 * box width to the widest of all partly revealed variants, so the tag keeps one size while hints
 * are added. setFind and displayHint then rewrite the text from mWord and mCountHint, so setData
 * must run before them. Hint counts build up in mCountHint until resetHintCount clears them.
 */
package com.lanrevio.mathacademy.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.model.MathExpr;
import com.lanrevio.mathacademy.utils.AppLog;
import com.lanrevio.mathacademy.utils.Typefaces;

import java.util.ArrayList;
import java.util.Arrays;

public class TagViewOld extends FrameLayout {

    /************
     * ATTRIBUT *
     ************/
    private final static String POINT_CHAR = "\u2022"; //character for doty aspect of a tag

    int mNumber;
    String mWord;
    /**
     * Widest measured width in pixels among the variants tried by setData, which resets it per
     * word. onMeasure reports it as this view's width, so the view measures 0 wide until setData
     * runs.
     */
    int mBiggerWidthWordTextView;
    /**
     * Number of leading tokens that displayHint shows in clear. setData never touches it, so the
     * count carries over to a new word unless resetHintCount is called.
     */
    int mCountHint;
    boolean mFind;
    TextView mNumberTextView, mWordTextView;

    /****************
     * CONSTRUCTORS *
     ****************/
    public TagViewOld(Context context) {
        super(context);
        init();
    }

    public TagViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagViewOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /*******
     * API *
     *******/
    /**
     * Init views
     */
    private void init() {
        //create number
        mNumberTextView = new TextViewRobotoSlabBold(getContext());
        // mNumber is still 0 here because init runs inside the constructor, so the badge shows 0
        // until setData replaces it.
        mNumberTextView.setText(String.valueOf(mNumber));
        mNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        mNumberTextView.setTextColor(Color.WHITE);
        mNumberTextView.setGravity(Gravity.CENTER);
        // Adding .5f before the int cast rounds each pixel dimension to the nearest whole pixel;
        // the badge is a square of tag_size_number.
        FrameLayout.LayoutParams lpNumber = new FrameLayout.LayoutParams((int) (getResources().getDimension(R.dimen.tag_size_number) + .5f), (int) (getResources().getDimension(R.dimen.tag_size_number) + .5f));
        lpNumber.gravity = Gravity.LEFT | Gravity.TOP;
        lpNumber.topMargin = (int) (getResources().getDimension(R.dimen.tag_margin_top_number) + .5f);
        lpNumber.leftMargin = (int) (getResources().getDimension(R.dimen.tag_margin_left_number) + .5f);
        mNumberTextView.setLayoutParams(lpNumber);

        //create word
        mWordTextView = new TextViewOldenburgRegular(getContext());
        mWordTextView.setText("");
        mWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_24));
        mWordTextView.setBackgroundResource(R.drawable.bg_tag);
        mWordTextView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lpWord = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lpWord.gravity = Gravity.LEFT;
        mWordTextView.setLayoutParams(lpWord);

        // add views
        addView(mWordTextView);
        // Added after the word box so the badge is drawn on top of it.
        addView(mNumberTextView);
    }

    /**
     * @param word
     * @param number
     */
    public int setData(String word, boolean find, int countHint, int number) {
        mWord = word;
        mFind = find;
        mNumber = number;
        // Reset so the maximum below is computed for the new word only, not carried over from the
        // previous one.
        mBiggerWidthWordTextView = 0;
        mNumberTextView.setText(String.valueOf(number));
        if (mFind) {
            mWordTextView.setTextColor(getResources().getColor(R.color.good));
        }
        // An unfound word gets transparent text, so the dots set below take up space but stay
        // invisible until another color is applied.
        if (!mFind) {
            mWordTextView.setTextColor(Color.TRANSPARENT);
        }
        int widthConstraints = getPaddingLeft() + getPaddingRight();
        int heightConstraints = getPaddingTop() + getPaddingBottom();

        // Stays the full word when found, or when countHint is outside 0..length and no variant
        // matches it.
        String wordToDisplay = mWord;

        StringBuilder wordSb = new StringBuilder(mWord.length());
        int countLettersInResponse = 0;
        boolean isFinish = false;
        // Builds one variant per reveal count from 0 to length, inclusive. For "12+3" the variants
        // are "• • • •", "1 • • •", "12 • •", "12+ •" and "12+3", and each is measured in turn.
        while (isFinish == false) {
            // clear the wordSb to reused it
            wordSb.delete(0, wordSb.length());
            // append the part found
            wordSb.append(mWord.substring(0, countLettersInResponse));
            // calculate the part hidden
            for (int i = countLettersInResponse; i < mWord.length(); i++) {
                // The first dot gets no leading space. Later dots, including the one right after
                // revealed letters, are preceded by a space.
                if (i != 0) {
                    wordSb.append(" ");
                }
                wordSb.append(POINT_CHAR);
            }
            // if !mFind & countHint letters are shown, this is the word to display
            if (mFind == false && countHint == countLettersInResponse) {
                wordToDisplay = wordSb.toString();
            }
            // measure this variant and keep the biggest width
            mWordTextView.setText(wordSb.toString());
            // Padding is passed as used space; only the child's measured width is read afterwards.
            measureChildWithMargins(mWordTextView, FrameLayout.LayoutParams.WRAP_CONTENT, widthConstraints,
                    FrameLayout.LayoutParams.WRAP_CONTENT, heightConstraints);
            if (mWordTextView.getMeasuredWidth() > mBiggerWidthWordTextView) {
                mBiggerWidthWordTextView = mWordTextView.getMeasuredWidth();
            }
            // the loop is finished once every letter of the word has been shown
            if (countLettersInResponse == mWord.length()) {
                isFinish = true;
            }
            countLettersInResponse++;
        }
        // The loop leaves the fully revealed variant in the view, so the chosen text must be set
        // again here.
        mWordTextView.setText(wordToDisplay);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mWordTextView.getLayoutParams();
        // A fixed width stops the box from resizing as hints change its text.
        lp.width = mBiggerWidthWordTextView;
        mWordTextView.setLayoutParams(lp);
        AppLog.d("[TAG_VIEW] mBiggerWidthWordTextView: " + mBiggerWidthWordTextView);
        return mBiggerWidthWordTextView;
    }

    /**
     * @param word
     * @param number
     */
    public int setData(String word, boolean find, int number) {
        // With countHint 0, an unfound word first shows as all dots.
        return setData(word, find, 0, number);
    }

    public void setFind(boolean find) {
        mFind = find;
        if (mFind) {
            mWordTextView.setText(mWord);
            mWordTextView.setTextColor(getResources().getColor(R.color.good));
        } else {
            StringBuilder wordSb = new StringBuilder(mWord.length());
            // Splits the word into operand and operator tokens with MathExpr. Each token becomes
            // one dot, whereas setData counted single characters.
            ArrayList<String> operandOperatorList = MathExpr.getOperandOperatorList(mWord);
            for (int i = 0; i < operandOperatorList.size(); i++) {
                if (i != 0) {
                    wordSb.append(" ");
                }
                // Operator dots and operand dots get different font colors. Html.fromHtml turns
                // these tags into color spans.
                if (Arrays.asList(MathExpr.OPERATOR_VALID).contains(operandOperatorList.get(i))) {
                    wordSb.append("<font color=#2A2C30>");
                    wordSb.append(POINT_CHAR);
                    wordSb.append("</font>");
                } else {
                    wordSb.append("<font color=#A0A0A0>");
                    wordSb.append(POINT_CHAR);
                    wordSb.append("</font>");
                }
            }
            mWordTextView.setText(Html.fromHtml(wordSb.toString()));
            // Each dot carries its own font color, so this color only reaches the spaces between
            // dots.
            mWordTextView.setTextColor(getResources().getColor(R.color.tag_unfinded));
        }
    }

    public int getBackgroundNumberColor() {
        return getResources().getColor(R.color.text_on_white);
    }

    /**
     * Add a hint letter
     */
    public void addHintLetter() {
        mCountHint++;
        // No upper bound is kept; once mCountHint reaches the token count, the whole word shows.
        displayHint();
    }

    /**
     * Reset the count of hint letter
     */
    public void resetHintCount() {
        mCountHint = 0;
    }

    /**
     * Raises the count without redrawing; a later displayHint call shows it.
     */
    public void addHintLetterWithoutDisplayed() {
        mCountHint++;
    }

    /**
     * Example with tokens ["12","+","3"] and mCountHint 1: the text is "12 • •". Revealed tokens
     * are joined with no space between them.
     */
    public void displayHint() {
        StringBuilder wordSb = new StringBuilder(mWord.length());
        ArrayList<String> operandOperatorList = MathExpr.getOperandOperatorList(mWord);
        for (int i = 0; i < operandOperatorList.size(); i++) {
            if (i < mCountHint) {
                wordSb.append(operandOperatorList.get(i));
            } else {
                if (i != 0) {
                    wordSb.append(" ");
                }
                wordSb.append(POINT_CHAR);
            }
        }
        SpannableString wordSpannable = new SpannableString(wordSb);
        Typefaces.get(getContext(), "font/Roboto-Regular.ttf");
        Typefaces.get(getContext(), "font/Oldenburg-Regular.ttf");
        // color the hidden part, operators and operands differently; each hidden token is one dot
        int lastIndex = 0;
        for (int i = 0; i < operandOperatorList.size(); i++) {
            if (i < mCountHint) {
                // Offsets follow the built string exactly. In the example, lastIndex is 2 after
                // "12", then 3 after the space, where the first dot is colored, then 5 for the
                // second dot.
                lastIndex += operandOperatorList.get(i).length();
            } else {
                if (i != 0) {
                    lastIndex += 1;
                }
                if (Arrays.asList(MathExpr.OPERATOR_VALID).contains(operandOperatorList.get(i))) {
                    // Hidden operators use bg_grid and hidden operands use dot. Each span covers
                    // exactly one POINT_CHAR.
                    wordSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_grid)),
                            lastIndex, lastIndex + POINT_CHAR.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    wordSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dot)),
                            lastIndex, lastIndex + POINT_CHAR.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                lastIndex += POINT_CHAR.length();
            }
        }
        // SPANNABLE keeps the spans so later span changes are possible.
        mWordTextView.setText(wordSpannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Set only the color of mWordTextView
     *
     * @param color
     */
    public void setWordTextColor(int color){
        mWordTextView.setTextColor(color);
    }

    /*************
     * MEASURING *
     *************/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super has to be called in the beginning so the child views can be initialized.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthConstraints = getPaddingLeft() + getPaddingRight();
        int heightConstraints = getPaddingTop() + getPaddingBottom();
        int width = 0;
        int height = 0;
        // measure childs and define the constraints
        measureChildWithMargins(mWordTextView, widthMeasureSpec, widthConstraints, heightMeasureSpec,
                heightConstraints);
        widthConstraints += mBiggerWidthWordTextView;
        // Width is the widest variant recorded by setData; height comes from the word box measured
        // just above.
        width += mBiggerWidthWordTextView;
        height = Math.max(mWordTextView.getMeasuredHeight(), height);
        // set measured dimensions
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        AppLog.d("[TAG_VIEW] width: " + width + " - height: " + height);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // The child is measured again below, and that later measurement is the one kept.
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);

        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // Only margins and widthUsed are subtracted, so callers in this class pass the view's
        // padding through widthUsed and heightUsed.
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                lp.leftMargin + widthUsed + lp.rightMargin, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                lp.topMargin + heightUsed + lp.bottomMargin, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
