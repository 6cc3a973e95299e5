/*
 * Host callbacks for the pack-completion screen; each share method receives whether the share can
 * earn a reward and whether the screen is in end-game mode.
 */
package com.lanrevio.mathacademy.interfaces;

/**
 * Fragment callbacks for the unlocked pack
 */

public interface UnlockPackFragmentCallback {
    void onContinueClicked();

    void onFacebookShareUnlockPackClicked(final boolean share, final boolean isEndGame);

    void onTwitterShareUnlockPackClicked(final boolean share, final boolean isEndGame);

    void onVkShareUnlockPackClicked(final boolean share, final boolean isEndGame);



}
