/*
 * Implemented by the app and set on SignatureAPI. AbsSingleInputApi calls it from the dialog's
 * button clicks and its dismiss listener, so every call arrives on the UI thread.
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/**
 * Receives what happens in a SignatureAPI dialog: the confirmed signature, a cancel, and the close
 * that follows either.
 */
public interface OnSignatureResultListener {

	void onSignResult(SignResult signResult);

	void onCancel(int signIndex, SignatureType signatureType);

	void onDismiss(int signIndex, SignatureType signatureType);
}
