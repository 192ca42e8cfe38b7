/*
 * Turns arrays of CompletionInfo offered by the application into candidate lists sent out through
 * the processor delegate. doProcess switches on the message type ordinal: activation works out
 * whether input is allowed, an offer builds a CompletionIterator and installs it with
 * setCompletions, and later candidate requests read that iterator in batches. Selecting an
 * APP_COMPLETION candidate either commits its text at once or keeps it pending until a key with
 * one of three codes commits it. A timeout runnable posted on the handler is cancelled and
 * re-posted around offers and keys, and resetState clears the active flag, the pending candidate
 * and the timeout together.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import unnamed.CompletionTimeoutRunnable;
import unnamed.EditorInfoUtils;
import unnamed.ExperimentConfig;

public class AppCompletionsProcessor implements IImeProcessor {
    /**
     * Assigned in initialize; every outgoing message goes through it, so initialize must run
     * before doProcess.
     */
    private IImeProcessorDelegate delegate;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this processor, so
     * the timeout runnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable = new CompletionTimeoutRunnable(this);

    /**
     * Tracks whether timeoutRunnable is posted, so that repeated empty offers post it only once.
     */
    private boolean timeoutPending;
    /**
     * True only after setCompletions installs an iterator that still had an entry; the code reads
     * completions only while this is true, and completions is null before the first install.
     */
    private boolean active;
    private boolean inputAllowed;
    /**
     * Set from one bit of the current keyboard state; when true, offers are accepted even if
     * enabled or inputAllowed is false.
     */
    private boolean directInputMode;
    private boolean enabled;

    private CharSequence labelText;
    /**
     * A completion that was selected but not committed; the selection message or a confirming key
     * commits it.
     */
    private Candidate pendingCandidate;
    private CompletionIterator completions;

    private ExperimentConfig preferences;

    @Override
    public void initialize(final Context context, final IImeProcessorDelegate processorDelegate,
            final ImeDef imeDef) {
        preferences = ExperimentConfig.getInstance(context);
        delegate = processorDelegate;
        // Defaults to false when the config has no value for this key.
        enabled = imeDef.config.getBoolean(R.string.ime_app_completions_enabled, false);
        // May be null; on activation its text is used as the preference key.
        labelText = imeDef.config.getString(R.string.ime_app_completions_label);
    }

    @Override
    public boolean doProcess(final ProcessMessage processMessage) {
        boolean consumed = false;
        switch(processMessage.type.ordinal()) {
            case 6: // candidates requested
                final int requestedCount = processMessage.requestedCount;
                if (active) {
                    final List<Candidate> candidates = new ArrayList<Candidate>();
                    // Stops at requestedCount or when the entries run out; null results are
                    // skipped and not counted. With requestedCount 2 over [A, null, B, C] it
                    // returns A and B and leaves position at 3, so hasNext is still true.
                    while (candidates.size() < requestedCount && completions.hasNext()) {
                        final Candidate candidate = completions.nextCandidate();
                        if (candidate != null) {
                            candidates.add(candidate);
                        }
                    }
                    // Sends the batch together with the pending candidate and whether the iterator
                    // still has entries.
                    delegate.processMessage(ProcessMessage.obtainAppendTextCandidates(
                            candidates, pendingCandidate, completions.hasNext(), this));
                    consumed = true;
                }
                break;

            case 23: // IME deactivated
                resetState();
                break;

            case 11: // text candidate selected
                final Candidate candidate = processMessage.candidate;
                final boolean committed = processMessage.isCommitted;
                // Other candidate types are left unconsumed for other processors.
                if (candidate != null && candidate.type == Candidate.Type.APP_COMPLETION) {
                    if (committed) {
                        delegate.processMessage(
                                ProcessMessage.obtainCommitCompletionText(candidate.text, this));
                        pendingCandidate = null;
                    } else {
                        pendingCandidate = candidate;
                    }
                    consumed = true;
                }
                break;

            case 20: // completions offered by the application
                final CompletionInfo[] completionInfos = processMessage.completions;
                // The gate is (enabled && inputAllowed) || directInputMode: with enabled true and
                // inputAllowed false it passes only in direct input mode.
                boolean scheduleTimeout = enabled && inputAllowed;
                scheduleTimeout |= directInputMode;
                if (scheduleTimeout) {
                    if (completionInfos != null && completionInfos.length > 0) {
                        // A non-empty offer cancels any waiting timeout and replaces the iterator.
                        handler.removeCallbacks(timeoutRunnable);
                        timeoutPending = false;
                        CompletionIterator completionIterator =
                                new CompletionIterator(completionInfos);
                        setCompletions(completionIterator);
                    } else if (!timeoutPending) {
                        handler.postDelayed(timeoutRunnable, 1000L);
                        timeoutPending = true;
                    }
                    // Consumed whenever the gate passes, even for an empty offer.
                    consumed = true;
                }
                break;

            case 0: // IME activated
                final EditorInfo editorInfo = processMessage.editorInfo;
                resetState();
                // Allowed when there is no label, otherwise read from the preference keyed by the
                // label text, which defaults to true; a secure editor then turns it off.
                inputAllowed = labelText == null || preferences.getBoolean(
                        labelText.toString(), true);
                inputAllowed = inputAllowed && !EditorInfoUtils.isSecure(editorInfo);
                break;

            case 2: // key event
                final Event event = processMessage.event;
                if (active) {
                    // While active, each key pushes the timeout back to a full 1000 ms.
                    handler.removeCallbacks(timeoutRunnable);
                    handler.postDelayed(timeoutRunnable, 1000L);
                    timeoutPending = true;
                }

                // Read whether or not the processor is active, so every key event must carry at
                // least one key data.
                final KeyData keyData = event.keyDatas[0];
                if (active) {
                    final int metaKeyMask = event.metaKeyMask;
                    final int code = keyData.keyCode;
                    // Any of these three key codes commits the pending candidate and clears it.
                    boolean isConfirmationCode = code == 66 || code == 62 || code == 23;
                    if (isConfirmationCode && pendingCandidate != null) {
                        delegate.processMessage(ProcessMessage.obtainCommitCompletionText(
                                pendingCandidate.text, this));
                        pendingCandidate = null;
                    }
                }
                break;

            case 1: // keyboard activated
                final boolean keyboardState = processMessage.isKeyboardOpen;
                // An open keyboard resets everything; otherwise, if active, the iterator is
                // rewound so the next request starts again from the first completion.
                if (keyboardState) {
                    resetState();
                } else {
                    if (active) {
                        completions.position = 0;  // rewind
                        delegate.processMessage(
                                ProcessMessage.obtainUpdateTextCandidates(active, this));
                    }
                }
                break;

            case 14: // keyboard state changed
                final long previousKeyboardState = processMessage.previousKeyboardState;
                final long currentKeyboardState =
                        processMessage.currentKeyboardState;
                directInputMode = (currentKeyboardState
                        & 0x4000000000000L) != 0L;
                break;
        }
        return consumed;
    }

    @Override
    public boolean shouldHandle(Event event) {
        return false;
    }

    /**
     * completions is left in place; setting active to false is what stops it from being read.
     */
    private final void resetState() {
        active = false;
        pendingCandidate = null;
        handler.removeCallbacks(timeoutRunnable);
        timeoutPending = false;
    }

    public final void setCompletions(final CompletionIterator cti) {
        pendingCandidate = null;
        // Installing the same instance again only clears the pending candidate and sends no
        // update.
        if (completions == cti) {
            return;
        }
        // A null or empty iterator leaves the processor inactive, but the update message is still
        // sent.
        final boolean result = cti != null && cti.hasNext();
        active = result;
        completions = cti;
        delegate.processMessage(ProcessMessage.obtainUpdateTextCandidates(active, this));
    }

    /**
     * A raw Iterator over the offered array whose next may return null for entries that give no
     * candidate.
     */
    public static final class CompletionIterator implements Iterator {

        private CompletionInfo[] completionInfos;
        /**
         * Public so the processor can rewind it.
         */
        public int position;
        /**
         * Reused through obtain to build each candidate.
         */
        private Candidate.Builder builder = new Candidate.Builder();

        public CompletionIterator(final CompletionInfo[] infos) {
            completionInfos = infos;
            position = 0;
        }

        @Override
        public final boolean hasNext() {
            // A null array counts as empty.
            return completionInfos != null
                    && position < completionInfos.length;
        }

        public final Candidate nextCandidate() {
            if(!hasNext()){
                throw new NoSuchElementException();
            }
            // position advances even when this entry then yields null.
            final CompletionInfo info = completionInfos[position++];
            if (info != null) {
                // The label comes from getLabel or, when that is null, from getText; if both are
                // null the entry yields null.
                CharSequence label = info.getLabel();

                 if (label == null) {
                    label = info.getText();
                }

                if (label != null) {
                    final Candidate.Builder builder = this.builder.obtain();
                    builder.label = label;
                    builder.type = Candidate.Type.APP_COMPLETION;
                    builder.info = info;
                    return builder.build();
                }
            }
            return null;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return nextCandidate();
        }
    }

}
