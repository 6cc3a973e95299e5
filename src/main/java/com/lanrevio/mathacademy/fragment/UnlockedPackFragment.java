/*
 * Shows the screen after a pack is finished, or the end-game screen, and passes share-button taps
 * to the host activity. The arguments read in onCreate decide which texts onCreateView shows. The
 * host must implement UnlockPackFragmentCallback, and onAttach checks this before any view exists.
 * Each share tap tells the host whether the share can still earn a reward. That flag is computed
 * at tap time from the app-wide share count and a per-fragment block the host can set through
 * setBlockRewardedShare.
 */
package com.lanrevio.mathacademy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrevio.mathacademy.R;
import com.lanrevio.mathacademy.common.profile.ProfileManager;
import com.lanrevio.mathacademy.interfaces.UnlockPackFragmentCallback;
import com.lanrevio.mathacademy.manager.AppManager;
import com.lanrevio.mathacademy.manager.SettingsManager;
import com.lanrevio.mathacademy.model.Pack;

public class UnlockedPackFragment extends Fragment {
    public final static String KEY_PACK = "pack";
    public final static String KEY_IS_END_GAME = "is_end_game";

    /**
     * Pack from the arguments; when it is null the end-game texts are shown, even if mIsEndGame is
     * false.
     */
    private Pack mPack;
    private boolean mIsEndGame;
    private UnlockPackFragmentCallback mUnlockPackFragmentCallback;
    /**
     * Set by the host to stop shares from this screen earning a reward, whatever the global share
     * count allows; false until set.
     */
    private boolean mBlockRewardedShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(KEY_PACK) == false && getArguments().containsKey(KEY_IS_END_GAME) == false) {
            throw new IllegalStateException("No pack object in args");
        }

        // A missing pack key leaves mPack null, and a missing end-game key defaults to false.
        mPack = getArguments().getParcelable(KEY_PACK);
        mIsEndGame = getArguments().getBoolean(KEY_IS_END_GAME, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_unlocked_pack, container, false);

        // The first line shows the indications won for the pack. The second shows the total
        // reachable with a share, plus the pack name; with 3 per pack and 2 per share it shows 5.
        if (mPack != null && !mIsEndGame) {
            ((TextView) view.findViewById(R.id.count_indications_win_tv)).setText(getString(R.string.transition_pack_lbl_content_format, ProfileManager.getRewardedIndicationsPerCompletedPack()));
            ((TextView) view.findViewById(R.id.bonus_indications_tv)).setText(getString(R.string.transition_pack_lbl_subcontent_format, ProfileManager.getRewardedIndicationsPerCompletedPack() + ProfileManager.getRewardedIndicationsPerShareCompletedPack(), mPack.getName()));

        } else {
            ((TextView) view.findViewById(R.id.title_tv)).setText(getString(R.string.endgame_lbl_title));
            ((TextView) view.findViewById(R.id.count_indications_win_tv)).setText(getString(R.string.endgame_lbl_content));
            ((TextView) view.findViewById(R.id.bonus_indications_tv)).setText(getString(R.string.endgame_lbl_subcontent));
            // End-game mode swaps the pack image for the end-game image.
            view.findViewById(R.id.pack_iv).setVisibility(View.GONE);
            view.findViewById(R.id.endgame_iv).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.facebook_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUnlockPackFragmentCallback != null) {
                    // Eligibility is worked out on each tap, so a share counted elsewhere or a
                    // later setBlockRewardedShare call takes effect without rebuilding the view.
                    mUnlockPackFragmentCallback.onFacebookShareUnlockPackClicked(AppManager.canRewardedShare() && !mBlockRewardedShare, mIsEndGame);
                }
            }
        });

        view.findViewById(R.id.twitter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUnlockPackFragmentCallback != null) {
                    mUnlockPackFragmentCallback.onTwitterShareUnlockPackClicked(AppManager.canRewardedShare() && !mBlockRewardedShare, mIsEndGame);
                }
            }
        });

        // The VK button is made visible and wired only for the Russian locale; isRussian
        // dereferences the stored locale, so one must have been selected by now.
        if (SettingsManager.isRussian()) {
            view.findViewById(R.id.vk_btn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.vk_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mUnlockPackFragmentCallback != null) {
                        mUnlockPackFragmentCallback.onVkShareUnlockPackClicked(AppManager.canRewardedShare() && !mBlockRewardedShare, mIsEndGame);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity is the only receiver of button events; a host that doesn't
            // implement the interface fails at attach time with a message naming it.
            mUnlockPackFragmentCallback = (UnlockPackFragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement UnlockPackFragmentCallback");
        }
    }

    public void setBlockRewardedShare(final boolean blockRewardedShare) {
        mBlockRewardedShare = blockRewardedShare;
    }

    public boolean isEndGame() {
        return mIsEndGame;
    }
}
