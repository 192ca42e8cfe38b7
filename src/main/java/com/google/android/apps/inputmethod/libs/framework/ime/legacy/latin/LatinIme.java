/*
 * Adds smart auto-spacing and spell-correction settings to the legacy input method. initialize
 * builds the auto-space helper with a set of punctuation characters. onActivate recomputes the
 * auto-complete, auto-space and spell-correction flags from the editor and the preferences each
 * time the method is activated. The selection, key and commit hooks then pass events to the helper
 * only while auto-space is on. mDecoder must already be an AbstractLatinDecoder when onActivate
 * runs, because it is cast to that type there.
 */
package com.google.android.apps.inputmethod.libs.framework.ime.legacy.latin;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.AutoSpaceHelper;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.EditorInfoUtil;
import com.google.android.apps.inputmethod.libs.framework.core.IImeDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SelectionChangeTracker.Reason;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.ime.legacy.LegacyIme;

/**
 * Latin input method.
 */
public class LatinIme extends LegacyIme {
	protected boolean mEnableAutoComplete;
	private boolean autoSpaceEnabled;
	private AutoSpaceHelper autoSpaceHelper;

	@Override
	public void initialize(Context context, ImeDef def, IImeDelegate imeDelegate) {
		super.initialize(context, def, imeDelegate);
		autoSpaceHelper = new AutoSpaceHelper(imeDelegate, ".,;:!?)]}");
	}

	@Override
	public void onActivate(EditorInfo editorInfo) {
		super.onActivate(editorInfo);

		// Auto-complete needs both the editor's permission and the English prediction preference;
		// if either is false, auto-space is also off.
		mEnableAutoComplete = EditorInfoUtil.shouldEnableAutoComplete(editorInfo)
				&& mPreferences.getBoolean(R.string.pref_key_english_prediction);

		// Auto-space needs auto-complete and a regular text box, and the smart punctuation
		// preference defaults to true when it is unset.
		autoSpaceEnabled = mEnableAutoComplete
				&& EditorInfoUtil.isRegularTextBox(editorInfo)
				&& mPreferences.getBoolean(
				R.string.pref_key_auto_space_smart_punctuation, true);
		if (autoSpaceEnabled) {
			// The helper is reset only when auto-space is on for the new editor; otherwise it is
			// left as it was and never consulted.
			autoSpaceHelper.reset();
		}

		((AbstractLatinDecoder) mDecoder).setSpellCorrectionEnabled(
				mPreferences.getBoolean(R.string.pref_key_spell_correction)
						&& EditorInfoUtil.shouldEnableAutoCorrect(editorInfo));

	}

	@Override
	public void onSelectionChanged(Reason reason) {
		super.onSelectionChanged(reason);

		if (autoSpaceEnabled) {
			autoSpaceHelper.onSelectionChanged(reason);
		}
	}

	@Override
	public boolean handle(KeyData data, int taskflag) {
		// The helper sees a key only when the superclass did not consume it, because the ||
		// short-circuits.
		return super.handle(data, taskflag)
				|| (autoSpaceEnabled && autoSpaceHelper.handle(data));
	}

	@Override
	protected boolean handleToDecodingKey(KeyData data, int taskflag) {
		String code = (String) data.data;
		if (autoSpaceEnabled && mDecoder.accept(code)) {
			// The helper is told composing has started only for the first accepted key of a word,
			// since later keys arrive while isInComposing() is already true.
			if (!isInComposing()) {
				autoSpaceHelper.onStartComposing();
			}
		}
		return super.handleToDecodingKey(data, taskflag);
	}

	@Override
	public void selectTextCandidate(Candidate candidate, boolean commit) {
		super.selectTextCandidate(candidate, commit);

		if (autoSpaceEnabled && commit) {
			// The committed text is reported only when the commit left nothing composing, which is
			// when a whole word has been committed.
			if (!isInComposing()) {
				autoSpaceHelper.onCandidateCommitted(candidate.text);
			}
		}
	}

	@Override
	protected boolean handleSelectCurrentTextCandidateKey(KeyData data, int taskflag) {
		super.handleSelectCurrentTextCandidateKey(data, taskflag);
		// The superclass's result is discarded, and the current candidate is always followed by a
		// commit whose result is returned.
		return handleToCommitKey(data, taskflag);
	}

	@Override
	protected boolean handleEnterKey(KeyData data, int taskflag) {
		super.handleEnterKey(data, taskflag);
		// The enter key is reported as not handled whatever the superclass returned.
		return false;
	}
}
