/*
 * Shows the user's recent keys. On activation it asks RecentKeyDataManager for recent key data for
 * this keyboard's type and passes itself as the callback. When the data arrives, each KeyData
 * becomes a SoftKeyDef.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import unnamed.SoftKeyDefFactory;

public class RecentKeyDataKeyboard extends PageableNonPrimeKeyboard implements RecentKeyDataManager$RequestKeyDataCallback {

  @Override
  public void onActivate(EditorInfo editorInfo) {
    super.onActivate(editorInfo);

    currentKeyDataRequest = RecentKeyDataManager.createRequest(
        context, keyboardDef.type, 0);
    currentKeyDataRequest.requestKeyData(this);
  }

  @Override
  public void onKeyDataReady(KeyData[] keyData) {
    SoftKeyDef[] softKeyDefs = new SoftKeyDef[keyData.length];
    for (int i = 0; i < keyData.length; i++) {
      softKeyDefs[i] = SoftKeyDefFactory.createSoftKeyDef(keyData[i], context);
    }
    // Replaces the holder's keys with the converted array, in the order received.
    softKeyListHolder.setSoftKeyDefs(softKeyDefs);
  }

}
