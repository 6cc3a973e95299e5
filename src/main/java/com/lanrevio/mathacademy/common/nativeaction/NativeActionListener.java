package com.lanrevio.mathacademy.common.nativeaction;

/**
 * Told when the reward of a native action done by the user has been credited.
 */
public interface NativeActionListener {

    /**
     * May be called from a background thread.
     */
    void onNativeActionRewarded(NativeAction nativeAction);
}
