/*
 * Holds a store product identifier with an integer value and a price text. The one-argument
 * constructor leaves the value at 0, and neither constructor sets the price text, which stays null
 * until setPriceText is called.
 */
package com.lanrevio.mathacademy.model.item;

public class InAppItem {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------
    private String mProductId;
    /**
     * Public like mPriceText, so callers can write it directly as well as through setValue.
     */
    public int mValue;
    public String mPriceText;

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    public InAppItem(String productId) {
        mProductId = productId;
    }

    /**
     * @param productId
     */
    public InAppItem(String productId, int value) {
        // The price text is still left null here.
        mProductId = productId;
        mValue = value;
    }

    // ------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------

    public String getProductId() {
        return mProductId;
    }

    public int getValue() {
        return mValue;
    }

    public String getPriceText() {
        return mPriceText;
    }

    // ------------------------------------------------------------------------
    // Setters
    // ------------------------------------------------------------------------

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public void setPriceText(String priceText) {
        mPriceText = priceText;
    }
}
