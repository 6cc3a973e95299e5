/*
 * Callbacks a store dialog sends to its host: choosing an in-app product or native action, three
 * share buttons, the indication button and view creation.
 */
package com.lanrevio.mathacademy.interfaces;

import com.lanrevio.mathacademy.common.nativeaction.NativeAction;
import com.lanrevio.mathacademy.model.item.InAppItem;

/**
 * Interface callback for the store dialog fragment
 */

public interface StoreDialogListener {

    void onInAppSelected(final InAppItem inAppItem);

    void onFacebookShareStoreClicked();

    void onTwitterShareStoreClicked();

    void onVkShareStoreClicked();

    void onStoreIndicationButtonClicked();

    void onStoreViewCreated();

    void onNativeActionSelected(final NativeAction nativeAction);
}
