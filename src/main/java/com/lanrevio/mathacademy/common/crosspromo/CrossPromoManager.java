package com.lanrevio.mathacademy.common.crosspromo;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.common.tag.Tag;
import com.lanrevio.mathacademy.common.tag.TagsManager;

/**
 * Chooses the cross promo to show. Each promo is shown once; while one is being shown (locked)
 * no other is proposed, until the app is left.
 */
public class CrossPromoManager {

    private static final String PREF_CROSS_PROMO_DISPLAYED_FORMAT = "cross_promo_displayed_%d";
    private static final String PREF_CROSS_PROMO_LOCKED = "cross_promo_locked";

    /**
     * @return a cross promo of the stored tags not displayed yet, which is then locked, or null
     */
    public static CrossPromo getCrossPromo() {
        if (AppController.prefsTags.getBoolean(PREF_CROSS_PROMO_LOCKED, false)) {
            return null;
        }

        Tag tag = TagsManager.getTag();

        if (tag != null && tag.getCrossPromos() != null) {
            for (CrossPromo crossPromo : tag.getCrossPromos()) {
                if (!isDisplayed(crossPromo.getId())) {
                    AppController.editorTags.putBoolean(PREF_CROSS_PROMO_LOCKED, true).commit();
                    return crossPromo;
                }
            }
        }
        return null;
    }

    static boolean isDisplayed(int id) {
        return AppController.prefsTags.getBoolean(String.format(PREF_CROSS_PROMO_DISPLAYED_FORMAT, id), false);
    }

    static void setDisplayed(int id) {
        AppController.editorTags.putBoolean(String.format(PREF_CROSS_PROMO_DISPLAYED_FORMAT, id), true).commit();
    }

    /**
     * Removes the lock, so a promo not displayed can be proposed again.
     */
    public static void unlockDisplayedCrossPromo() {
        AppController.editorTags.putBoolean(PREF_CROSS_PROMO_LOCKED, false).commit();
    }
}
