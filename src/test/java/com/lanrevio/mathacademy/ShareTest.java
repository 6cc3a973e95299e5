/*
 * Tests the sharing flows that pay hints. They start from the UnlockedPackFragment shown after a
 * pack is finished, or from the MoreIndicationsDialog shown when the player has no hints left.
 * Facebook posts are checked through their ShadowLog entries, while Twitter and VK go through
 * activities started for a result and answers fed back through onActivityResult. Rewards are read
 * from the PlayerManager hint count and the AppManager rewarded-share count.
 */
package com.lanrevio.mathacademy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.lanrevio.mathacademy.dialog.MoreIndicationsDialog;
import com.lanrevio.mathacademy.fragment.UnlockedPackFragment;
import com.lanrevio.mathacademy.manager.AppManager;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.Locale;
import com.vk.sdk.dialogs.VKShareDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing for hints.
 */
public class ShareTest extends AppTest {

    /**
     * The request code the tweet is started with; its result has to come back under the same code
     * to be handled.
     */
    private static final int TWITTER_REQUEST_CODE = 941;

    private static MoreIndicationsDialog moreHints(GameActivity game) throws Exception {
        // Takes away all of the player's hints, so the hints button opens MoreIndicationsDialog
        // and any reward is counted from 0.
        PlayerManager.debitIndications(PlayerManager.getIndications());
        game.indicationsOnClick(null);
        idle();
        return fragment(game, MoreIndicationsDialog.class);
    }

    private static String facebookPost() {
        String post = null;
        // Keeps the last message that starts with "shared", so it returns the most recent post, or
        // null if nothing was shared.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookStandIn")) {
            if (item.msg.startsWith("shared")) {
                post = item.msg;
            }
        }
        return post;
    }

    private static ShadowActivity.IntentForResult waitForStart(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until an activity has been started for a result.
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        // The same start is also recorded as a plain started activity; it is removed from there
        // too, so later checks do not see it.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void facebookShareOfACompletedPackIsRewardedOnce() throws Exception {
        // finishPack plays all ten levels of the first pack, which leaves the UnlockedPackFragment
        // on screen.
        GameActivity game = finishPack(launchHome(), 0, 10).get();
        UnlockedPackFragment unlocked = fragment(game, UnlockedPackFragment.class);
        int hints = PlayerManager.getIndications();

        // No token: the login runs first, then the share.
        unlocked.getView().findViewById(R.id.facebook_btn).performClick();
        settle();
        // The first share pays three hints, counts one rewarded share and shows the reward toast;
        // the post carries the pack title, the pack link under "en", the pack image and the
        // pack_completed ref.
        assertEquals(hints + 3, PlayerManager.getIndications());
        assertEquals(1, AppManager.getCountRewardedShare());
        assertEquals(game.getString(R.string.ntf_facebook_succeed_reward_format, 3), ShadowToast.getTextOfLatestToast());
        String post = facebookPost();
        assertTrue(post, post.contains(game.getString(R.string.share_pack_title_format, 1)));
        assertTrue(post, post.contains("http://share.example/en/pack/1/"));
        assertTrue(post, post.contains("share_pack_1.png"));
        assertTrue(post, post.contains("ref pack_completed"));

        // The pack rewards one share only.
        unlocked.getView().findViewById(R.id.facebook_btn).performClick();
        settle();
        // The second share of the same pack pays nothing and shows the plain success toast.
        assertEquals(hints + 3, PlayerManager.getIndications());
        assertEquals(game.getString(R.string.ntf_facebook_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTweetFromTheMoreHintsDialogIsRewardedOnceSent() throws Exception {
        GameActivity game = playPack(openPacks(launchHome()), 0).get();
        moreHints(game).getView().findViewById(R.id.twitter_btn).performClick();

        // The share image cannot be fetched here: the tweet goes with its text and link.
        ShadowActivity.IntentForResult tweet = waitForStart(game);
        // The tweet is a plain-text ACTION_SEND made of the no-hints title followed by the store
        // link.
        assertEquals(TWITTER_REQUEST_CODE, tweet.requestCode);
        assertEquals(Intent.ACTION_SEND, tweet.intent.getAction());
        assertEquals("text/plain", tweet.intent.getType());
        assertEquals(game.getString(R.string.share_no_indications_title)
                        + " http://play.google.com/store/apps/details?id=com.lanrevio.mathacademy",
                tweet.intent.getStringExtra(Intent.EXTRA_TEXT));

        // A RESULT_OK under the tweet's request code credits two hints, counted from 0.
        shadowOf(game).callOnActivityResult(TWITTER_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(2, PlayerManager.getIndications());
        assertEquals(game.getString(R.string.ntf_twitter_succeed_reward_format, 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledTweetClearsItsReward() throws Exception {
        GameActivity game = playPack(openPacks(launchHome()), 0).get();
        moreHints(game).getView().findViewById(R.id.twitter_btn).performClick();
        waitForStart(game);

        // The cancel drops the pending reward, so the later OK pays 0 and shows only the plain
        // toast.
        shadowOf(game).callOnActivityResult(TWITTER_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // A later answer of the composer pays nothing.
        shadowOf(game).callOnActivityResult(TWITTER_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(0, PlayerManager.getIndications());
        assertEquals(game.getString(R.string.ntf_twitter_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVkShareLogsInFirstThenPostsAndIsRewarded() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        // Under the Russian locale the unlocked-pack screen offers VK, and the shared link uses
        // "ru".
        SettingsManager.setLocalizationSelected(new Locale(3, "ru", "Русский"));
        final GameActivity game = finishPack(home, 0, 10).get();
        int hints = PlayerManager.getIndications();

        fragment(game, UnlockedPackFragment.class).getView().findViewById(R.id.vk_btn).performClick();
        ShadowActivity.IntentForResult login = waitForStart(game);
        assertEquals("com.vk.sdk.action.LOGIN", login.intent.getAction());

        // Logged in: the pending share is made.
        shadowOf(game).callOnActivityResult(login.requestCode, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(game, VKShareDialog.class) != null;
            }
        });
        // The VKShareDialog shows its post in an alert dialog, and its positive button sends the
        // post, which pays three hints.
        AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(post).getMessage().toString();
        assertTrue(message, message.contains(game.getString(R.string.share_pack_title_format, 1)));
        assertTrue(message, message.contains("http://share.example/ru/pack/1/"));
        post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(hints + 3, PlayerManager.getIndications());
    }

    @Test
    public void sharesAreNoLongerRewardedPastTheProfileThreshold() throws Exception {
        GameActivity game = playPack(openPacks(launchHome()), 0).get();
        // Three recorded rewarded shares reach the limit, so the Facebook share from the dialog
        // pays 0 and its post carries the no_indications ref.
        for (int i = 0; i < 3; i++) {
            AppManager.addRewardedShare();
        }
        moreHints(game).getView().findViewById(R.id.facebook_btn).performClick();
        settle();
        assertEquals(0, PlayerManager.getIndications());
        assertEquals(game.getString(R.string.ntf_facebook_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(facebookPost().contains("ref no_indications"));
    }

    @Test
    public void inviteFriendsShowsTheAppInvite() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        home.get().settingsOnClick(null);
        ActivityController<SettingsActivity> settings = startNext(home, SettingsActivity.class);
        // Position 5 of the settings list is the app-invite row; its alert dialog shows the app
        // link.
        tapRow((ListView) settings.get().findViewById(R.id.settings_lv), 5);
        assertEquals("https://fb.me/APP_LINK_ID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
