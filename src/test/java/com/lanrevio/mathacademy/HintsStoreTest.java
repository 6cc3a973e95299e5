/*
 * Robolectric tests for spending hints, the solution dialog, the store and purchases, built on
 * AppTest helpers such as launchHome, openPacks, playPack, fragment, idle and tapRow. Each
 * scenario drives an activity by calling its click handlers with a null view. It then checks the
 * hint balance in PlayerManager, the revealed-token counts read by reflection from each TagView,
 * dialog fragments, toasts and lines logged under the FacebookStandIn tag.
 * TestBilling.setPaid(true) makes purchases succeed; without it they fail, which lets the same
 * flows check both outcomes.
 */
package com.lanrevio.mathacademy;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.TestBilling;
import com.lanrevio.mathacademy.customview.TagView;
import com.lanrevio.mathacademy.customview.TagViewOld;
import com.lanrevio.mathacademy.dialog.MoreIndicationsDialog;
import com.lanrevio.mathacademy.dialog.SolutionDialog;
import com.lanrevio.mathacademy.dialog.StoreDialog;
import com.lanrevio.mathacademy.manager.InAppBillingManager;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.model.Game;
import com.lanrevio.mathacademy.model.Pack;
import com.lanrevio.mathacademy.model.item.InAppItem;
import com.lanrevio.mathacademy.nativeads.NativeAdManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Hints, the solution, the store and purchases.
 */
public class HintsStoreTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id missing from root throws NullPointerException and
     * a non-text view throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Revealed tokens per tag, in the order of the level's answers.
     */
    private static int[] revealed(GameActivity activity) throws Exception {
        // TagView keeps its number and hint count in private fields, so they are read by
        // reflection and made accessible before getInt.
        Field number = TagView.class.getDeclaredField("mNumber");
        Field countHint = TagView.class.getDeclaredField("mCountHint");
        number.setAccessible(true);
        countHint.setAccessible(true);
        List<TagView> tags = Player.tags(activity);
        int[] revealed = new int[tags.size()];
        for (TagView tag : tags) {
            // mNumber is treated as 1-based, so a tag numbered 2 with mCountHint 1 writes
            // revealed[1] = 1; a number outside 1..tags.size() throws
            // ArrayIndexOutOfBoundsException.
            revealed[number.getInt(tag) - 1] = countHint.getInt(tag);
        }
        return revealed;
    }

    /**
     * Matches by substring on each captured message for the tag and stops at the first hit, so the
     * text may sit anywhere in a longer log line.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the first level of the first pack from a fresh home screen; most tests here start from
     * this level, whose three answers have three tokens each.
     */
    private static ActivityController<GameActivity> firstLevel() throws Exception {
        return playPack(openPacks(launchHome()), 0);
    }

    @Test
    public void theHintButtonSpendsAHintOnTheLeastRevealedAnswer() throws Exception {
        GameActivity game = firstLevel().get();
        // The balance is captured first so the later asserts hold whatever the starting hint count
        // is.
        int hints = PlayerManager.getIndications();
        // The first answer shows one token from the start.
        assertArrayEquals(new int[]{1, 0, 0}, revealed(game));

        game.indicationsOnClick(null);
        assertEquals(hints - 1, PlayerManager.getIndications());
        assertEquals(String.valueOf(hints - 1), text(game.getWindow().getDecorView(), R.id.count_indications_tv));
        // The hint goes to the least revealed answer, and a tie goes to the earlier one: {1,0,0}
        // gives answer 2, then {1,1,0} gives answer 3, then the three-way tie at 1 gives answer 1,
        // hence {2,1,1}.
        assertArrayEquals(new int[]{1, 1, 0}, revealed(game));
        // Spending a hint is also reported as a fb_mobile_spent_credits line in the log.
        assertTrue(logged("FacebookStandIn", "fb_mobile_spent_credits"));
        game.indicationsOnClick(null);
        game.indicationsOnClick(null);
        assertArrayEquals(new int[]{2, 1, 1}, revealed(game));
        assertEquals(hints - 3, PlayerManager.getIndications());
    }

    @Test
    public void aResolvedLevelPlayedAgainGivesHintsForNothing() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        progress(0, 1);
        ActivityController<ChooseLevelActivity> choose = openPacks(home);
        progress(1, 0);
        tapRow((ListView) choose.get().findViewById(R.id.pack_lv), 0);
        // The first level cell is tapped directly rather than going through playPack, so level 1
        // is opened even though the progression already marks it resolved.
        tapRow((android.widget.GridView) choose.get().findViewById(R.id.level_gv), 0);
        ActivityController<GameActivity> game = startNext(choose, GameActivity.class);
        Player.animate(5000);
        int hints = PlayerManager.getIndications();

        game.get().indicationsOnClick(null);
        assertArrayEquals(new int[]{1, 1, 0}, revealed(game.get()));
        // The token is still revealed, but on an already resolved level the balance stays
        // unchanged.
        assertEquals(hints, PlayerManager.getIndications());
    }

    @Test
    public void withNoHintLeftTheMoreHintsDialogOffersSharesAndTheStore() throws Exception {
        GameActivity game = firstLevel().get();
        // Debiting the whole balance leaves exactly zero hints, so the next click cannot spend one
        // and opens the dialog instead.
        PlayerManager.debitIndications(PlayerManager.getIndications());

        game.indicationsOnClick(null);
        // idle lets the pending fragment transaction commit; without it, fragment() would not yet
        // find the dialog.
        idle();
        MoreIndicationsDialog dialog = fragment(game, MoreIndicationsDialog.class);
        assertNotNull(dialog);
        View view = dialog.getView();
        assertEquals(game.getString(R.string.popup_indications_lbl_content), text(view, R.id.incentive_tv));
        assertEquals(View.GONE, view.findViewById(R.id.native_action_fl).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.facebook_btn).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.twitter_btn).getVisibility());
        // Facebook and Twitter share buttons are shown and the VK one is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.vk_btn).getVisibility());

        // The buy button dismisses this dialog and opens the store, as the next two asserts show.
        view.findViewById(R.id.buy_indications_bt).performClick();
        idle();
        assertNull(fragment(game, MoreIndicationsDialog.class));
        assertNotNull(fragment(game, StoreDialog.class));
    }

    @Test
    public void theSolutionIsFreeOnceThenSold() throws Exception {
        GameActivity game = firstLevel().get();
        // Twenty extra hints cover the eight reveals below plus the later level, so no click falls
        // through to the more-hints dialog.
        PlayerManager.creditIndication(20);
        // Eight hints reveal every token of the three answers.
        for (int i = 0; i < 8; i++) {
            game.indicationsOnClick(null);
        }
        // Once every token is shown, the help button's label switches to the solution text and the
        // next click opens SolutionDialog instead of spending a hint.
        assertEquals(game.getString(R.string.game_btn_solution), text(game.getWindow().getDecorView(), R.id.tv_help));
        game.indicationsOnClick(null);
        idle();
        SolutionDialog solution = fragment(game, SolutionDialog.class);
        Button get = (Button) solution.getView().findViewById(R.id.get_solution_btn);
        // The first offer ends with the free-try label; taking it sets SOLUTION_FREE_USED, so the
        // next offer is priced.
        assertTrue(get.getText().toString().endsWith(game.getString(R.string.popup_solution_lbl_free_try)));
        get.performClick();
        Player.animate(5000);

        assertTrue(AppController.prefsApp.getBoolean(SolutionDialog.SOLUTION_FREE_USED, false));
        Game level = Player.game(game);
        assertTrue(level.getLevel().isSolutionUsed());
        assertEquals(0, level.getIndexWordSolution());
        // Using the solution reveals all three tokens of each answer.
        assertArrayEquals(new int[]{3, 3, 3}, revealed(game));

        // The next time, the solution is sold at the catalogue's price: unpaid, nothing happens.
        Player.solveLevel(game);
        Player.animate(5000);
        for (int i = 0; i < 8; i++) {
            game.indicationsOnClick(null);
        }
        game.indicationsOnClick(null);
        idle();
        solution = fragment(game, SolutionDialog.class);
        get = (Button) solution.getView().findViewById(R.id.get_solution_btn);
        // The free try is spent, so the button now shows the catalogue price of the solution
        // product.
        assertTrue(get.getText().toString().endsWith("€0.49"));
        get.performClick();
        idle();
        // Billing is unpaid here, so the purchase fails with a toast and the level is not marked
        // as solution-used.
        assertEquals(game.getString(R.string.ntf_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(Player.game(game).getLevel().isSolutionUsed());
    }

    @Test
    public void theLevelAfterAFullyRevealedOneStartsWithTheCountAndTheHintButton() throws Exception {
        GameActivity game = firstLevel().get();
        PlayerManager.creditIndication(20);
        for (int i = 0; i < 8; i++) {
            game.indicationsOnClick(null);
        }
        Player.solveLevel(game);
        Player.animate(5000);

        // Position 2 shows that the game moved on to the next level after the fully revealed one
        // was solved.
        assertEquals(2, Player.game(game).getLevel().getPosition());
        View root = game.getWindow().getDecorView();
        assertEquals(game.getString(R.string.game_btn_indication), text(root, R.id.tv_help));
        assertEquals(String.valueOf(PlayerManager.getIndications()), text(root, R.id.count_indications_tv));
    }

    @Test
    public void theStoreListsTheHintPacksAndAnUnpaidPurchaseCreditsNothing() throws Exception {
        MainActivity home = launchHome().get();
        home.storeOnClick(null);
        idle();
        StoreDialog store = fragment(home, StoreDialog.class);
        ListView list = (ListView) store.getView().findViewById(R.id.store_lv);
        // One row per hint tier; rows are built through the adapter with no convertView, so no
        // layout pass is needed.
        assertEquals(4, list.getAdapter().getCount());
        String[] values = {"12", "36", "90", "240"};
        String[] prices = {"€0.99", "€1.99", "€3.99", "€7.99"};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(values[i], text(row, R.id.count_indications_store_tv));
            assertEquals(prices[i], text(row, R.id.price_tv));
        }
        // Currency and price are read back from the billing cache for tier 2, the row tapped
        // below.
        assertEquals("EUR", InAppBillingManager.getCurrency(InAppBillingManager.INAPP_ID_INDICATIONS_TIER_2));
        assertEquals(1.99f, InAppBillingManager.getPrice(InAppBillingManager.INAPP_ID_INDICATIONS_TIER_2), 0.001f);

        int hints = PlayerManager.getIndications();
        // An unpaid purchase shows the failure toast, credits nothing and leaves the user unpaid.
        tapRow(list, 1);
        assertEquals(home.getString(R.string.ntf_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(hints, PlayerManager.getIndications());
        assertFalse(InAppBillingManager.isPaidUser());
    }

    @Test
    public void aPaidPurchaseCreditsItsHintsAndIsLogged() throws Exception {
        TestBilling.setPaid(true);
        // commit writes synchronously, so the home screen launched next already sees both flags;
        // with them a native ad is available before the purchase.
        AppController.editorPlayer.putBoolean("naa", true).putBoolean("profile_is_selected", true).commit();
        MainActivity home = launchHome().get();
        assertTrue(NativeAdManager.nativeAdIsAvailable());
        home.storeOnClick(null);
        idle();
        int hints = PlayerManager.getIndications();
        tapRow((ListView) fragment(home, StoreDialog.class).getView().findViewById(R.id.store_lv), 1);

        // Row 1 is the 36-hint tier, so exactly 36 hints are credited.
        assertEquals(hints + 36, PlayerManager.getIndications());
        assertTrue(InAppBillingManager.isPaidUser());
        // After a paid purchase the native ad is no longer available.
        assertFalse(NativeAdManager.nativeAdIsAvailable());
        // The cached price is a float, logged as it widens.
        assertTrue(logged("FacebookStandIn", "purchase 1.99"));
        assertTrue(logged("FacebookStandIn", "EUR"));
        assertTrue(logged("FacebookStandIn", "location=Home"));
        // The first purchase is also flagged in the app preferences.
        assertTrue(AppController.prefsApp.getBoolean("first_purchase_send", false));
    }

    @Test
    public void aPaidSolutionIsApplied() throws Exception {
        TestBilling.setPaid(true);
        // The free try is marked as used beforehand, so the solution is sold.
        AppController.editorApp.putBoolean(SolutionDialog.SOLUTION_FREE_USED, true).commit();
        GameActivity game = firstLevel().get();
        // Eight clicks reveal every token and the ninth opens the solution dialog.
        for (int i = 0; i < 9; i++) {
            game.indicationsOnClick(null);
        }
        idle();
        fragment(game, SolutionDialog.class).getView().findViewById(R.id.get_solution_btn).performClick();
        Player.animate(5000);
        assertTrue(Player.game(game).getLevel().isSolutionUsed());
        // The sold solution is logged at its 0.49 price.
        assertTrue(logged("FacebookStandIn", "purchase 0.49"));
    }

    @Test
    public void hintsGoToTheLeastRevealedUnfoundAnswer() {
        Pack pack = new Pack(1, 3, 10, Pack.STATUS_UNCOMPLETED, 0);
        pack.addLevel(GameRulesTest.level(1));
        Game game = new Game(pack, 0);
        // Called only for its effect before the first useIndication; its result is discarded.
        game.getAllIndexWordIndexCharacterForIndicationUsed();

        // Answer 0 shows a token from the start: the tie between 1 and 2 goes to 1.
        assertArrayEquals(new int[]{1, 1}, game.useIndication());
        // A found answer gets no more hints.
        game.getIndexOfGoodWord("3 x 2 ");
        // Each result is {answer index, that answer's revealed count after the hint}: once answer
        // 1 is found, answer 2 (count 0) beats answer 0 (count 1), and after that the two
        // alternate on ties.
        assertArrayEquals(new int[]{2, 1}, game.useIndication());
        assertArrayEquals(new int[]{0, 2}, game.useIndication());
        assertArrayEquals(new int[]{2, 2}, game.useIndication());
        assertArrayEquals(new int[]{0, 3}, game.useIndication());
        // The solution stays unavailable while an unfound answer still has a hidden token.
        assertFalse(game.canDisplaySolution());
        assertArrayEquals(new int[]{2, 3}, game.useIndication());
        // With every unfound answer fully shown, useIndication returns null and the solution
        // becomes available.
        assertNull(game.useIndication());
        assertTrue(game.canDisplaySolution());
    }

    @Test
    public void theOldTagShowsOneColouredDotPerHiddenToken() {
        TagViewOld tag = new TagViewOld(RuntimeEnvironment.getApplication());
        // "12+3" is split into the three tokens 12, + and 3, each hidden behind one dot separated
        // by spaces.
        tag.setData("12+3", false, 1);
        tag.setFind(false);
        TextView word = (TextView) tag.getChildAt(0);
        assertEquals("\u2022 \u2022 \u2022", word.getText().toString());

        tag.displayHint();
        // displayHint alone leaves the text unchanged; addHintLetter reveals the first token.
        assertEquals("\u2022 \u2022 \u2022", word.getText().toString());
        tag.addHintLetter();
        Spanned text = (Spanned) word.getText();
        assertEquals("12 \u2022 \u2022", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // In "12 • •" the dots sit at offsets 3 and 5, and each keeps its own colour span.
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanStart(spans[1]));
    }

    @Test
    public void hintsCannotGoBelowZero() {
        // Crediting the difference brings the balance to exactly 5 before the checks.
        PlayerManager.creditIndication(5 - PlayerManager.getIndications());
        // A debit larger than the balance is refused and leaves it untouched.
        assertFalse(PlayerManager.debitIndications(6));
        assertEquals(5, PlayerManager.getIndications());
        assertTrue(PlayerManager.debitIndications(5));
        assertFalse(PlayerManager.canUseIndication());
        // At zero, useIndication also returns false and spends nothing.
        assertFalse(PlayerManager.useIndication());
        assertEquals(0, PlayerManager.getIndications());
    }

    @Test
    public void theBillingListsHoldTheFourTiersThenTheSolution() {
        List<InAppItem> all = InAppBillingManager.getInAppItems();
        // The solution product comes after the four hint tiers, and the hint list holds only those
        // tiers, ending with 240.
        assertEquals(5, all.size());
        assertEquals(InAppBillingManager.INAPP_ID_PRODUCT_SOLUTION, all.get(4).getProductId());
        List<InAppItem> hints = InAppBillingManager.getHintsInAppItems();
        assertEquals(4, hints.size());
        assertEquals(240, hints.get(3).getValue());
        // An unknown product id falls back to the currency "NULL" and a price of 0.
        assertEquals("NULL", InAppBillingManager.getCurrency("unknown"));
        assertEquals(0f, InAppBillingManager.getPrice("unknown"), 0);
    }
}
