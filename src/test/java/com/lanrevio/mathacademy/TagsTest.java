/*
 * Checks, under Robolectric, what the downloaded tags change in the app: the profile drawn from
 * them with its hint and share values, when a new download is allowed, the cross promo shown on
 * return to home, a native action offered in the hints dialog, and native ads in the pack list. A
 * Cdn is started before and stopped after each test. Most tests launch home and wait until the
 * stored tags contain "generous"; others write tags or player settings straight into
 * AppController's editors, and the next save, resume or pause/resume reads them.
 */
package com.lanrevio.mathacademy;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.lanrevio.mathacademy.common.crosspromo.CrossPromo;
import com.lanrevio.mathacademy.common.crosspromo.CrossPromoManager;
import com.lanrevio.mathacademy.common.nativeaction.NativeActionManager;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.common.tag.TagsManager;
import com.lanrevio.mathacademy.dialog.CrossPromoDialog;
import com.lanrevio.mathacademy.dialog.MoreIndicationsDialog;
import com.lanrevio.mathacademy.manager.InAppBillingManager;
import com.lanrevio.mathacademy.manager.PlayerManager;
import com.mopub.nativeads.NativeResponse;
import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote tags, profiles, cross promo, native actions and native ads.
 */
public class TagsTest extends AppTest {

    /**
     * One profile "only" with p 100, which the tests expect to be drawn, ii 42 as its initial
     * indications and "naa" true; %d fills anap, which the ad test expects at 100 to give install
     * ads and at 0 the other network.
     */
    private static final String ONE_PROFILE_TAGS = "{\"p\":[{\"n\":\"only\",\"p\":100,\"ii\":42,\"naa\":true}],\"anap\":%d}";

    private Cdn mCdn;

    @Before
    public void startCdn() throws Exception {
        mCdn = Cdn.start();
    }

    @After
    public void stopCdn() {
        mCdn.stop();
    }

    /**
     * Polls until the stored tags hold "generous", then settles so what the tags trigger has run.
     */
    private static void waitForTags() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TagsManager.getTags().contains("generous");
            }
        });
        settle();
    }

    /**
     * Backdates the saved download time: 15 minutes gives 15 * 60000L = 900,000 ms before now; the
     * long literal keeps the product a long.
     */
    private static void lastTagsDownloadMinutesAgo(int minutes) {
        AppController.editorTags.putLong("datetime_last_download_tags", System.currentTimeMillis() - minutes * 60000L).commit();
    }

    private static ListView packs(ActivityController<ChooseLevelActivity> choose) {
        return (ListView) choose.get().findViewById(R.id.pack_lv);
    }

    @Test
    public void aDataUpdateBringsTheTagsWhichDrawAProfile() throws Exception {
        launchHome();
        waitForTags();

        // The drawn profile is not fixed, so each accepted outcome, generous, thrifty or Default,
        // is checked against its own indications, share threshold and hint count.
        assertTrue(ProfileManager.profileIsSelected());
        assertTrue(ParseInstallation.getCurrentInstallation().has("profile"));
        String profile = ProfileManager.getName();
        if (profile.equals("generous")) {
            assertEquals(20, PlayerManager.getIndications());
            assertEquals(5, ProfileManager.getRewardedShareThreshold());
            assertEquals(2, ProfileManager.getDefaultHintDisplayed());
        } else if (profile.equals("thrifty")) {
            assertEquals(6, PlayerManager.getIndications());
            assertEquals(2, ProfileManager.getRewardedShareThreshold());
            assertEquals(1, ProfileManager.getDefaultHintDisplayed());
        } else {
            assertEquals("Default", profile);
            assertEquals(10, PlayerManager.getIndications());
            assertEquals(3, ProfileManager.getRewardedShareThreshold());
        }
    }

    @Test
    public void enteringTheAppFetchesTheTagsOnceFifteenMinutesHavePassed() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        waitForTags();
        assertFalse(TagsManager.canDownloadTags());
        // Right after a download none is allowed; 14 minutes later still none, and 15 minutes is
        // the first allowed, so the limit is inclusive.
        lastTagsDownloadMinutesAgo(14);
        assertFalse(TagsManager.canDownloadTags());

        lastTagsDownloadMinutesAgo(15);
        assertTrue(TagsManager.canDownloadTags());
        // Emptying the stored tags makes waitForTags pass only once a new download on resume has
        // brought them back.
        AppController.editorTags.putString("tags", "{}").commit();
        home.pause().stop();
        home.restart().resume();
        waitForTags();
        assertFalse(TagsManager.canDownloadTags());
    }

    @Test
    public void aProfileIsDrawnOnceFromItsPercents() throws Exception {
        // anap 50 plays no part here; the profile's ii sets the initial indications to 42.
        TagsManager.saveTags(String.format(ONE_PROFILE_TAGS, 50));
        assertEquals("only", ProfileManager.getName());
        assertEquals(42, ProfileManager.getInitialIndications());
        // Values the profile leaves out keep their defaults.
        assertEquals(3, ProfileManager.getRewardedShareThreshold());

        // A second save with another 100-percent profile keeps "only": once drawn, the profile is
        // not drawn again.
        TagsManager.saveTags("{\"p\":[{\"n\":\"other\",\"p\":100,\"ii\":1}]}");
        assertEquals("only", ProfileManager.getName());
        assertEquals(42, ProfileManager.getInitialIndications());

        // Tags without profiles: the defaults.
        AppController.editorPlayer.clear().commit();
        TagsManager.saveTags("{\"anap\":50}");
        assertTrue(ProfileManager.profileIsSelected());
        assertEquals("Default", ProfileManager.getName());
        assertEquals(10, ProfileManager.getInitialIndications());
    }

    @Test
    public void theCrossPromoShowsOnceBackOnTheHomeScreen() throws Exception {
        final ActivityController<MainActivity> home = launchHome();
        waitForTags();
        home.get().settingsOnClick(null);
        // Going to settings and back brings the promo; waitFor polls until its dialog fragment is
        // attached.
        ActivityController<SettingsActivity> settings = startNext(home, SettingsActivity.class);
        settings.get().backOnClick(null);
        returnTo(home, settings);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(home.get(), CrossPromoDialog.class) != null;
            }
        });
        settle();

        View promo = fragment(home.get(), CrossPromoDialog.class).getView();
        assertEquals(View.VISIBLE, promo.findViewById(R.id.ib_validate).getVisibility());
        // Validating opens the promo's store link and dismisses the dialog.
        promo.findViewById(R.id.ib_validate).performClick();
        idle();
        Intent store = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.crosspromo", store.getDataString());
        assertNull(fragment(home.get(), CrossPromoDialog.class));

        // Back again, in another visit of the app: it is not shown again.
        home.pause().stop();
        // Settings is opened across a stop and restart of home, which makes this return part of a
        // new visit.
        home.get().settingsOnClick(null);
        home.restart().resume();
        settings = startNext(home, SettingsActivity.class);
        settings.get().backOnClick(null);
        returnTo(home, settings);
        settle();
        assertNull(fragment(home.get(), CrossPromoDialog.class));
    }

    @Test
    public void aCrossPromoIsLockedWhileShownAndFreedIfItNeverShowed() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        waitForTags();
        // Starts from no locked promo, so the first getCrossPromo can return one.
        CrossPromoManager.unlockDisplayedCrossPromo();

        CrossPromo promo = CrossPromoManager.getCrossPromo();
        assertNotNull(promo);
        // While one is handed out and not yet displayed, no other is returned.
        assertNull(CrossPromoManager.getCrossPromo());
        // Its image did not come: leaving the app frees it.
        home.pause().stop();
        assertNotNull(CrossPromoManager.getCrossPromo());

        // Once marked displayed, unlocking does not make it available again.
        promo.setDisplayed();
        CrossPromoManager.unlockDisplayedCrossPromo();
        assertNull(CrossPromoManager.getCrossPromo());
    }

    @Test
    public void aNativeActionIsOfferedStartedThenRewardedOnce() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        waitForTags();
        ActivityController<GameActivity> game = playPack(openPacks(home), 0);
        // Spends all indications first, so the indications click opens the more-indications dialog
        // with 0 left.
        PlayerManager.debitIndications(PlayerManager.getIndications());
        game.get().indicationsOnClick(null);
        idle();

        View dialog = fragment(game.get(), MoreIndicationsDialog.class).getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.native_action_fl).getVisibility());
        assertEquals("Follow our page", ((TextView) dialog.findViewById(R.id.incentive_tv)).getText().toString());
        assertEquals("Follow", ((TextView) dialog.findViewById(R.id.name_native_action_tv)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.facebook_btn).getVisibility());
        // Clicking starts the action's link as ACTION_VIEW and takes it off offer.
        dialog.findViewById(R.id.native_action_fl).performClick();
        idle();
        Intent action = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, action.getAction());
        assertEquals("https://social.example/follow", action.getDataString());
        assertNull(NativeActionManager.getNativeActionToOffer());

        // Back in the app after doing it: credited once.
        game.pause().stop();
        // Coming back after the action credits 5 indications once, with a toast and the count
        // label; the second stop and restart leaves 5.
        game.restart().resume();
        settle();
        assertEquals(5, PlayerManager.getIndications());
        assertEquals(game.get().getString(R.string.ntf_common_credit_indication_format, 5), ShadowToast.getTextOfLatestToast());
        assertEquals("5", ((TextView) game.get().findViewById(R.id.count_indications_tv)).getText().toString());
        game.pause().stop();
        game.restart().resume();
        settle();
        assertEquals(5, PlayerManager.getIndications());
    }

    @Test
    @Config(qualifiers = "+ru")
    public void russianTagsReachTheScreenIntact() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        waitForTags();
        ActivityController<GameActivity> game = playPack(openPacks(home), 0);
        PlayerManager.debitIndications(PlayerManager.getIndications());
        game.get().indicationsOnClick(null);
        idle();

        View dialog = fragment(game.get(), MoreIndicationsDialog.class).getView();
        assertEquals("Подпишитесь на нашу страницу", ((TextView) dialog.findViewById(R.id.incentive_tv)).getText().toString());
    }

    @Test
    public void nativeAdsFillRowsOfThePackList() throws Exception {
        // Marks a profile as selected with "naa" true before launch, so ads are allowed from the
        // start.
        AppController.editorPlayer.putBoolean("profile_is_selected", true).putBoolean("naa", true).commit();
        ActivityController<MainActivity> home = launchHome();
        waitForTags();
        ActivityController<ChooseLevelActivity> choose = openPacks(home);

        ListView packs = packs(choose);
        // Five packs plus one ad row: the ad test counts 5 rows once ads are off.
        assertEquals(6, packs.getAdapter().getCount());
        Object ad = packs.getAdapter().getItem(3);
        assertTrue(ad instanceof NativeResponse || ad instanceof NativeAppInstallAd);
        View row = packs.getAdapter().getView(3, null, packs);
        // Either network may fill row 3, so the expected title follows the ad's type.
        assertEquals(ad instanceof NativeResponse ? "Sample game" : "Sample app",
                ((TextView) row.findViewById(R.id.native_title)).getText().toString());
    }

    @Test
    public void adsComeFromTheNetworkOfTheTagsPercentForUnpaidPlayersWhoseProfileAllowsThem() throws Exception {
        ActivityController<MainActivity> home = launchHome();
        waitForTags();
        // Written straight into the preferences; the tags hold anap 100, which gives an install ad
        // at row 3.
        AppController.editorPlayer.putBoolean("naa", true).commit();
        AppController.editorTags.putString("tags", String.format(ONE_PROFILE_TAGS, 100)).commit();
        ActivityController<ChooseLevelActivity> choose = openPacks(home);
        assertTrue(packs(choose).getAdapter().getItem(3) instanceof NativeAppInstallAd);

        AppController.editorTags.putString("tags", String.format(ONE_PROFILE_TAGS, 0)).commit();
        // Pausing and resuming rebuilds the list from the tags, now with anap 0, which gives a
        // native response.
        choose.pause().resume();
        settle();
        assertTrue(packs(choose).getAdapter().getItem(3) instanceof NativeResponse);

        // With "naa" false the list falls back to its 5 pack rows.
        AppController.editorPlayer.putBoolean("naa", false).commit();
        choose.pause().resume();
        settle();
        assertEquals(5, packs(choose).getAdapter().getCount());

        AppController.editorPlayer.putBoolean("naa", true).commit();
        // A paid player gets no ad row either, even with "naa" true.
        InAppBillingManager.setPaidUser();
        choose.pause().resume();
        settle();
        assertEquals(5, packs(choose).getAdapter().getCount());
    }
}
