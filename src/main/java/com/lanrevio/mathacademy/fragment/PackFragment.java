/*
 * Lists the packs from the provider, inserts native ad rows after each group of three packs, and
 * routes clicks. Each onResume restarts a CursorLoader. onLoadFinished rebuilds the shared item
 * list, marks packs available in order and, if NativeAdManager allows, requests one ad per full
 * group, each from AdMob or MoPub by the tag's percentage. Ads arrive later and are inserted at
 * their computed rows. A click on an available pack loads its levels and either plays its first
 * unresolved level or, when none remains or the pack is completed, shows LevelFragment on the back
 * stack.
 */
package com.lanrevio.mathacademy.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.adapter.PackAdapter;
import com.lanrevio.mathacademy.common.tag.Tag;
import com.lanrevio.mathacademy.common.tag.TagsManager;
import com.lanrevio.mathacademy.database.WAPContract;
import com.lanrevio.mathacademy.interfaces.HeaderCallback;
import com.lanrevio.mathacademy.interfaces.OnPackSelectedListener;
import com.lanrevio.mathacademy.model.Level;
import com.lanrevio.mathacademy.model.Pack;
import com.lanrevio.mathacademy.nativeads.NativeAdManager;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The packs, with native ads among them when allowed. A pack in progress plays its next level; a
 * completed pack shows its levels (LevelFragment); a locked pack does nothing.
 */
public class PackFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final int PACK_LIST_LOADER_ID = 1;
    private static final String TAG_LEVEL_FRAGMENT = "level_fragment";
    /**
     * An ad row follows each group of this many packs.
     */
    private static final int COUNT_PACKS_BY_AD = 3;
    private static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    private static final String MOPUB_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";

    /**
     * Holds Pack and ad objects in display order. The adapter uses this same list, so it is
     * changed in place.
     */
    private final List<Object> mItemList = new ArrayList<>();
    private PackAdapter mPackAdapter;

    private HeaderCallback mHeaderCallback;
    private OnPackSelectedListener mOnPackSelectedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mHeaderCallback = (HeaderCallback) activity;
            mOnPackSelectedListener = (OnPackSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HeaderCallback and OnPackSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView packListView = (ListView) inflater.inflate(R.layout.fragment_pack, container, false);
        mPackAdapter = new PackAdapter(getActivity(), R.layout.item_pack, mItemList);
        packListView.setAdapter(mPackAdapter);
        packListView.setOnItemClickListener(this);
        return packListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mHeaderCallback.updateHeader(getString(R.string.packs_lbl_title));
        // Reloaded on each return, so a game's progression shows.
        initOrRestartLoader();
    }

    public void initOrRestartLoader() {
        if (getLoaderManager().getLoader(PACK_LIST_LOADER_ID) == null) {
            getLoaderManager().initLoader(PACK_LIST_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(PACK_LIST_LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The last column counts each pack's LEVEL rows in a subquery that names the outer table
        // P, so the provider's pack query must give the pack table that alias.
        return new CursorLoader(getActivity(),
                Uri.parse(WAPContract.BASE_CONTENT_URI + "/pack"),
                new String[]{
                        "_id",
                        "SIZE",
                        "POINTS",
                        "POSITION",
                        "STATUS",
                        "(SELECT COUNT(*) FROM LEVEL E WHERE E.PACK_ID = P._id) as COUNT_LEVEL_BY_PACK"
                },
                null,
                null,
                "POSITION ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Clearing also drops the ads of an earlier load; fresh ones are requested below.
        mItemList.clear();
        Pack previousPack = null;
        // Rewinds, since a redelivered cursor may already be past its rows.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            Pack pack = new Pack(
                    data.getInt(data.getColumnIndexOrThrow("_id")),
                    data.getInt(data.getColumnIndexOrThrow("SIZE")),
                    data.getInt(data.getColumnIndexOrThrow("POINTS")),
                    data.getInt(data.getColumnIndexOrThrow("STATUS")),
                    data.getInt(data.getColumnIndexOrThrow("POSITION")));
            pack.setCountLevelInPack(data.getInt(data.getColumnIndexOrThrow("COUNT_LEVEL_BY_PACK")));
            // As for levels: the first pack, or one whose previous pack is completed, is available.
            pack.setAvailable(previousPack == null || previousPack.isCompleted());
            mItemList.add(pack);
            previousPack = pack;
        }
        mPackAdapter.notifyDataSetChanged();

        if (NativeAdManager.nativeAdIsAvailable()) {
            // Only full groups get an ad: 10 packs give 3 ads, 2 packs give none.
            requestNativeAds(mItemList.size() / COUNT_PACKS_BY_AD);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Asks AdMob for the tags' percent of the ads and MoPub for the others.
     */
    private void requestNativeAds(int countAds) {
        Tag tag = TagsManager.getTag();
        // Without a tag, a default Tag supplies the percent.
        int admobPercent = (tag != null ? tag : new Tag()).getAdmobNativeAdPercent();
        Random random = new Random();
        for (int i = 1; i <= countAds; i++) {
            // Each earlier ad row counts too.
            final int position = i * COUNT_PACKS_BY_AD + (i - 1);
            // nextInt(100) yields 0 to 99, so a percent of 30 picks AdMob for 30 of the 100
            // values, 0 never picks it and 100 always does.
            if (random.nextInt(100) < admobPercent) {
                new AdLoader(getActivity(), ADMOB_AD_UNIT_ID, new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        addAd(position, ad);
                    }
                }).loadAd();
            } else {
                new MoPubNative(getActivity(), MOPUB_AD_UNIT_ID, new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(NativeResponse nativeResponse) {
                        addAd(position, nativeResponse);
                    }
                }).makeRequest();
            }
        }
    }

    private void addAd(int position, Object ad) {
        // Ads load in any order. An index past the end, as when a later ad arrives before an
        // earlier one, is clamped so the ad goes last instead of throwing. Example: with 10 packs,
        // a third ad (row 11) that arrives first is inserted at 10.
        mItemList.add(Math.min(position, mItemList.size()), ad);
        mPackAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include ad rows, so the item may not be a Pack.
        Object item = mItemList.get(position);
        if (!(item instanceof Pack) || !((Pack) item).isAvailable()) {
            return;
        }

        Pack pack = (Pack) item;
        pack.clearLevels();
        // Read from the provider on the main thread, so the level states are current.
        pack.addLevels(LevelFragment.queryLevels(getActivity(), pack));

        Level nextLevel = null;
        // Levels are in POSITION order, so this finds the first one not resolved.
        for (Level level : pack.getLevels()) {
            if (!level.isResolved()) {
                nextLevel = level;
                break;
            }
        }

        // A completed pack, or one whose levels are all resolved, opens its level list; Back
        // returns to the packs.
        if (pack.isCompleted() || nextLevel == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_fl, LevelFragment.newInstance(pack), TAG_LEVEL_FRAGMENT)
                    .addToBackStack(null)
                    .commit();
        } else {
            mOnPackSelectedListener.onPackSelected(pack, nextLevel);
        }
    }
}
