/*
 * Hosts one game fragment that plays the levels, and lays over it an unlocked-pack screen and
 * dialogs for hints, the solution, help and rating, with share actions inherited from
 * InAppActivity. A level solved in the fragment comes back through onLevelResolved. That method
 * chooses between showing the unlocked pack or the end of the game, starting the next level, or
 * closing. Whenever a level starts or the screen resumes, the current pack and level are reported
 * to AppManager. finish is overridden so that an exit with a game in progress returns the current
 * pack to the caller.
 */
package com.lanrevio.mathacademy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.vending.billing.SkuDetails;
import com.lanrevio.mathacademy.common.nativeaction.NativeActionManager;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.dialog.HelpBlockedDialog;
import com.lanrevio.mathacademy.dialog.HelpDialog;
import com.lanrevio.mathacademy.dialog.MoreIndicationsDialog;
import com.lanrevio.mathacademy.dialog.RateDialog;
import com.lanrevio.mathacademy.dialog.SolutionDialog;
import com.lanrevio.mathacademy.dialog.TutoDialog;
import com.lanrevio.mathacademy.fragment.GameFragment;
import com.lanrevio.mathacademy.fragment.UnlockedPackFragment;
import com.lanrevio.mathacademy.interfaces.HelpDialogListener;
import com.lanrevio.mathacademy.interfaces.RateDialogListener;
import com.lanrevio.mathacademy.interfaces.SolutionDialogListener;
import com.lanrevio.mathacademy.interfaces.UnlockPackFragmentCallback;
import com.lanrevio.mathacademy.manager.AppManager;
import com.lanrevio.mathacademy.manager.InAppBillingManager;
import com.lanrevio.mathacademy.manager.RateManager;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.Game;
import com.lanrevio.mathacademy.model.Pack;
import com.lanrevio.mathacademy.utils.URLFactory;

/**
 * Plays the levels of a pack from the level given in the intent ("pack", "num_level"), then the
 * next packs as they are unlocked. The pack being played is returned as "arg_pack".
 */
public class GameActivity extends InAppActivity implements GameFragment.OnGameFragmentCallback, UnlockPackFragmentCallback,
        SolutionDialogListener, HelpDialogListener, RateDialogListener {

    public static final String EXTRA_PACK = "pack";
    public static final String EXTRA_NUM_LEVEL = "num_level";
    public static final String RESULT_PACK = "arg_pack";

    private static final String TAG_GAME_FRAGMENT = "game_fragment";
    private static final String TAG_UNLOCKED_PACK_FRAGMENT = "unlocked_pack_fragment";
    private static final String TAG_MORE_INDICATIONS_DIALOG = "more_indications_dialog";
    private static final String TAG_SOLUTION_DIALOG = "solution_dialog";
    private static final String TAG_HELP_DIALOG = "help_dialog";
    private static final String TAG_TUTO_DIALOG = "tuto_dialog";
    private static final String TAG_HELP_BLOCKED_DIALOG = "help_blocked_dialog";
    private static final String TAG_RATE_DIALOG = "rate_dialog";

    private static final String SHARE_REF_PACK_COMPLETED = "pack_completed";
    private static final String SHARE_REF_END_GAME = "end_game";

    private GameFragment mGameFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the existing fragment under
        // its tag; creating one only when none is found keeps the game state and avoids stacking a
        // second game fragment in the container.
        mGameFragment = (GameFragment) fragmentManager.findFragmentByTag(TAG_GAME_FRAGMENT);
        if (mGameFragment == null) {
            Pack pack = getIntent().getParcelableExtra(EXTRA_PACK);
            Bundle args = new Bundle();
            // A missing level extra starts the game at level 0 of the given pack.
            args.putParcelable(GameFragment.KEY_GAME, new Game(pack, getIntent().getIntExtra(EXTRA_NUM_LEVEL, 0)));
            mGameFragment = new GameFragment();
            mGameFragment.setArguments(args);
            fragmentManager.beginTransaction().add(R.id.game_fl, mGameFragment, TAG_GAME_FRAGMENT).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so the location is current again after returning from another
        // screen; InAppActivity sends this location with each purchase event.
        setCurrentLocation();
    }

    private void setCurrentLocation() {
        Game game = mGameFragment.getGame();
        // The pack position is made one-based while the level position is passed as is; for
        // example, pack position 2 with level position 4 is reported as (3, 4).
        AppManager.setCurrentLocation(game.getPack().getPosition() + 1, game.getLevel().getPosition());
    }

    @Override
    public void finish() {
        // Before the fragment exists or has a game, no result is set and the caller receives the
        // default canceled result.
        if (mGameFragment != null && mGameFragment.getGame() != null) {
            Intent data = new Intent();
            data.putExtra(RESULT_PACK, mGameFragment.getGame().getPack());
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void updateIndicationsUI() {
        super.updateIndicationsUI();
        // Count first, then the solution state, as the hint button does. Between two packs (the
        // unlocked pack screen) no level is in play: the next one sets its own state.
        mGameFragment.updateCountIndications();
        if (getSupportFragmentManager().findFragmentByTag(TAG_UNLOCKED_PACK_FRAGMENT) == null) {
            mGameFragment.updateSolutionBtn();
        }
    }

    /* Buttons of the game layout */

    public void backOnClick(View view) {
        finish();
    }

    public void retryOnClick(View view) {
        mGameFragment.retryOnClick();
    }

    public void indicationsOnClick(View view) {
        mGameFragment.indicationsOnClick();
    }

    public void helpOnClick(View view) {
        HelpDialog.newInstance().show(getSupportFragmentManager(), TAG_HELP_DIALOG);
    }

    /* Game */

    @Override
    public void displayStore() {
        // The offered action is null when there is no tag or every tag action has already been
        // started; the dialog receives it as is.
        MoreIndicationsDialog.newInstance(NativeActionManager.getNativeActionToOffer())
                .show(getSupportFragmentManager(), TAG_MORE_INDICATIONS_DIALOG);
    }

    @Override
    public void onLevelResolved() {
        Game game = mGameFragment.getGame();
        // The branches are tested in order: a newly unlocked pack wins over the end-of-game check,
        // and the next level is tried only when neither applies.
        if (game.hasNewPackUnlocked()) {
            // The game is now on the unlocked pack, whose position is the number of the completed one.
            showUnlockedPack(game.getPack(), false);
            offerRate(game.getPack().getPosition());
        } else if (game.isLastLevelOfPack() && game.isEndGame()) {
            showUnlockedPack(null, true);
            offerRate(game.getPack().getPosition() + 1);
        } else if (mGameFragment.startNewLevel()) {
            mGameFragment.updateCountIndications();
            mGameFragment.displayHeaderAndFooter(game.getLevel().isResolved());
            setCurrentLocation();
        } else {
            // Last level of a pack completed before: back to its levels.
            finish();
        }
    }

    /**
     * The screen is added over the game fragment in the same container instead of replacing it, so
     * the fragment and its Game remain for onContinueClicked. commitAllowingStateLoss lets the
     * commit go through even after the activity state has been saved, at the cost of the screen
     * not being restored.
     */
    private void showUnlockedPack(Pack unlockedPack, boolean isEndGame) {
        Bundle args = new Bundle();
        // At the end of the game no pack goes into the arguments, only the end-game flag.
        if (unlockedPack != null) {
            args.putParcelable(UnlockedPackFragment.KEY_PACK, unlockedPack);
        }
        args.putBoolean(UnlockedPackFragment.KEY_IS_END_GAME, isEndGame);
        UnlockedPackFragment unlockedPackFragment = new UnlockedPackFragment();
        unlockedPackFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.game_fl, unlockedPackFragment, TAG_UNLOCKED_PACK_FRAGMENT)
                .commitAllowingStateLoss();
    }

    private void offerRate(int completedPackNumber) {
        // RateManager decides from the number of the completed pack whether the dialog may be
        // shown.
        if (RateManager.canDisplayRateDialog(completedPackNumber)) {
            RateDialog.newInstance().show(getSupportFragmentManager(), TAG_RATE_DIALOG);
        }
    }

    @Override
    public void displaySolutionDialog() {
        SolutionDialog.newInstance().show(getSupportFragmentManager(), TAG_SOLUTION_DIALOG);
    }

    /* Unlocked pack */

    @Override
    public void onContinueClicked() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        UnlockedPackFragment unlockedPackFragment = (UnlockedPackFragment) fragmentManager.findFragmentByTag(TAG_UNLOCKED_PACK_FRAGMENT);
        // With no unlocked-pack screen, or on the end-game screen, continuing closes the activity,
        // and finish returns the pack.
        if (unlockedPackFragment == null || unlockedPackFragment.isEndGame()) {
            finish();
            return;
        }
        // The game fragment stayed underneath the screen, so after the removal it goes on with its
        // next level.
        fragmentManager.beginTransaction().remove(unlockedPackFragment).commitAllowingStateLoss();
        mGameFragment.startNewLevel();
        mGameFragment.updateCountIndications();
        // The header and footer are shown as for an unsolved level, whereas onLevelResolved asks
        // the new level whether it is resolved.
        mGameFragment.displayHeaderAndFooter(false);
        setCurrentLocation();
    }

    /**
     * Continue button of the unlocked pack layout.
     */
    public void onContinueClicked(View view) {
        // Layout entry point: it delegates to the callback version so both paths share one logic.
        onContinueClicked();
    }

    /**
     * Number of the completed pack: the game has moved to the next one, whose position it is.
     */
    private int getCompletedPackNumber() {
        return mGameFragment.getGame().getPack().getPosition();
    }

    /**
     * Both share URLs depend on the ISO code of the selected locale; the pack URL also carries the
     * completed pack number, so after pack 3 the format receives (iso, 3).
     */
    private String getUnlockPackShareUrl(boolean isEndGame) {
        String iso = SettingsManager.getLocaleSelected().getIso();
        return isEndGame ? String.format(URLFactory.TWITTER_END_GAME_URL_FORMAT, iso)
                : String.format(URLFactory.TWITTER_PACK_FINISHED_URL_FORMAT, iso, getCompletedPackNumber());
    }

    private String getUnlockPackShareImageUrl(boolean isEndGame) {
        return isEndGame ? URLFactory.FB_IMAGE_EG_URL_SHARE
                : String.format(URLFactory.FB_IMAGE_CP_URL_SHARE_FORMAT, getCompletedPackNumber());
    }

    private String getUnlockPackShareTitle(boolean isEndGame) {
        return isEndGame ? getString(R.string.share_endgame_title)
                : getString(R.string.share_pack_title_format, getCompletedPackNumber());
    }

    private String getUnlockPackShareContent(boolean isEndGame) {
        return getString(isEndGame ? R.string.share_endgame_content : R.string.share_pack_content);
    }

    @Override
    public void onFacebookShareUnlockPackClicked(boolean share, boolean isEndGame) {
        // The reward per share is the completed-pack value, and the share flag from the fragment
        // decides whether it applies. The ref tells a pack share from an end-game share.
        postOnFacebook(getUnlockPackShareUrl(isEndGame), getUnlockPackShareImageUrl(isEndGame), getUnlockPackShareTitle(isEndGame),
                getUnlockPackShareContent(isEndGame), isEndGame ? SHARE_REF_END_GAME : SHARE_REF_PACK_COMPLETED,
                share, ProfileManager.getRewardedIndicationsPerShareCompletedPack());
    }

    @Override
    public void onTwitterShareUnlockPackClicked(boolean share, boolean isEndGame) {
        // Twitter receives only the URL, the image, the title, the flag and the reward: no content
        // text and no ref.
        postOnTwitter(getUnlockPackShareUrl(isEndGame), getUnlockPackShareImageUrl(isEndGame), getUnlockPackShareTitle(isEndGame),
                share, ProfileManager.getRewardedIndicationsPerShareCompletedPack());
    }

    @Override
    public void onVkShareUnlockPackClicked(boolean share, boolean isEndGame) {
        postOnVk(getUnlockPackShareUrl(isEndGame), getUnlockPackShareImageUrl(isEndGame), getUnlockPackShareTitle(isEndGame),
                getUnlockPackShareContent(isEndGame), share, ProfileManager.getRewardedIndicationsPerShareCompletedPack());
    }

    /**
     * A completed pack rewards one share only.
     */
    private void blockRewardedShareOfUnlockedPack() {
        UnlockedPackFragment unlockedPackFragment = (UnlockedPackFragment) getSupportFragmentManager().findFragmentByTag(TAG_UNLOCKED_PACK_FRAGMENT);
        if (unlockedPackFragment != null) {
            unlockedPackFragment.setBlockRewardedShare(true);
        }
    }

    @Override
    public void onFacebookShareSuccess(boolean isRewardedShare, int valueReward) {
        // For Facebook and VK only a rewarded share blocks further rewarded shares of the screen;
        // the Twitter callback carries no such flag and blocks on every success.
        super.onFacebookShareSuccess(isRewardedShare, valueReward);
        if (isRewardedShare) {
            blockRewardedShareOfUnlockedPack();
        }
    }

    @Override
    public void onTwitterShareSuccess() {
        super.onTwitterShareSuccess();
        blockRewardedShareOfUnlockedPack();
    }

    @Override
    protected void onShareVkSuccess(boolean isRewardedShare, int valueReward) {
        super.onShareVkSuccess(isRewardedShare, valueReward);
        if (isRewardedShare) {
            blockRewardedShareOfUnlockedPack();
        }
    }

    /* Solution */

    @Override
    public void onSolutionViewCreated() {
        SolutionDialog solutionDialog = (SolutionDialog) getSupportFragmentManager().findFragmentByTag(TAG_SOLUTION_DIALOG);
        // The price comes from the billing service; if the dialog is gone or no details are known,
        // the button is left unchanged.
        SkuDetails skuDetails = mBillingService.getSkuDetails(InAppBillingManager.INAPP_ID_PRODUCT_SOLUTION);
        if (solutionDialog != null && skuDetails != null) {
            solutionDialog.updateGetSolutionBtn(skuDetails.priceText);
        }
    }

    @Override
    public void onSolutionClicked(boolean isRewarded) {
        if (isRewarded) {
            // The free solution is used once.
            AppController.editorApp.putBoolean(SolutionDialog.SOLUTION_FREE_USED, true).commit();
            useSolution();
        } else {
            // A paid solution is applied later, in onProductPurchased, once billing reports the
            // purchase.
            mBillingService.purchase(this, InAppBillingManager.INAPP_ID_PRODUCT_SOLUTION);
        }
    }

    @Override
    public void onProductPurchased(String productId) {
        // super handles hint crediting, the paid-user flag, the purchase event and the UI refresh;
        // only the solution product is applied here.
        super.onProductPurchased(productId);
        if (InAppBillingManager.INAPP_ID_PRODUCT_SOLUTION.equals(productId)) {
            useSolution();
        }
    }

    private void useSolution() {
        // The level is marked as using its solution before the fragment displays it.
        mGameFragment.getGame().getLevel().useSolution();
        mGameFragment.displaySolution();
    }

    /* Help */

    @Override
    public void helpHowToPlayOnClick() {
        TutoDialog.newInstance().show(getSupportFragmentManager(), TAG_TUTO_DIALOG);
    }

    @Override
    public void helpContactUsOnClick() {
        sendMail(getString(R.string.variables_contact_email), getString(R.string.contact_subject), null, null);
    }

    @Override
    public void helpBlockedOnClick() {
        HelpBlockedDialog.newInstance().show(getSupportFragmentManager(), TAG_HELP_BLOCKED_DIALOG);
    }

    /* Rate */

    @Override
    public void onRateApp() {
        // The rating is recorded and the indications refreshed before rateApp is called.
        RateManager.setRateApp();
        updateIndicationsUI();
        rateApp();
    }

    @Override
    public void onLaterRateApp() {
        RateManager.setLaterRateTimestamp();
    }

    @Override
    public void onNoRateApp() {
        RateManager.setNoWantRate();
    }
}
