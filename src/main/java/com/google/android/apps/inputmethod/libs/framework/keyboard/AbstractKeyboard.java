/*
 * Provides the shared base for keyboards. initialize stores the context, delegate, definitions and
 * keyboard type and fetches the shared experiment config for that context, and close drops those
 * references again. Events are offered to registered consumers in registration order until one of
 * them claims the event. The IME state flags combine the flags set by the IME with those declared
 * in the keyboard definition.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IEventConsumer;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import java.util.LinkedList;
import java.util.List;

import unnamed.ExperimentConfig;

/** Abstract implementation of {@link IKeyboard}. */

public abstract class AbstractKeyboard implements IKeyboard {

    public Context context;
    public IKeyboardDelegate keyboardDelegate;
    /**
     * Obtained from ExperimentConfig.get during initialize rather than passed in, and null after
     * close.
     */
    public ExperimentConfig sharedState;
    public KeyboardDef keyboardDef;
    public ImeDef imeDef;
    public KeyboardGroupDef.KeyboardType keyboardType;
    /**
     * Consulted in insertion order by consumeEvent. Duplicates are allowed, and List.remove drops
     * only the first match.
     */
    private List<IEventConsumer> eventConsumers = new LinkedList<>();
    private boolean importantForAccessibility;
    /**
     * Zero until setImeSpecificInitialStates is called, and merged with the definition's flags in
     * getImeStateFlags.
     */
    private long imeSpecificInitialStates;

    @Override
    public void initialize(Context context, IKeyboardDelegate keyboardDelegate,
            KeyboardDef keyboardDef, ImeDef imeDef, KeyboardGroupDef.KeyboardType keyboardType) {
        this.context = context;
        this.keyboardDelegate = keyboardDelegate;
        sharedState = ExperimentConfig.get(context);
        this.keyboardDef = keyboardDef;
        this.imeDef = imeDef;
        this.keyboardType = keyboardType;
        // Each initialize resets accessibility importance to true, which overrides any earlier
        // setImportantForAccessibility call.
        this.importantForAccessibility = true;
    }

    @Override
    public void close() {
        // Only these references are cleared; keyboardType, the consumer list and the accessibility
        // flag keep their values across close.
        this.sharedState = null;
        this.context = null;
        this.keyboardDelegate = null;
        this.keyboardDef = null;
        this.imeDef = null;
    }

    @Override
    public final void setImeSpecificInitialStates(long states) {
        this.imeSpecificInitialStates = states;
    }

    @Override
    public final void addEventConsumer(IEventConsumer consumer) {
        eventConsumers.add(consumer);
    }

    @Override
    public final void removeEventConsumer(IEventConsumer consumer) {
        eventConsumers.remove(consumer);
    }

    @Override
    public boolean consumeEvent(Event event) {
        for (IEventConsumer consumer : eventConsumers) {
            // Stops at the first consumer that returns true, so later consumers never see that
            // event; with no consumers the result is false.
            if (consumer.consumeEvent(event)) {
                return true;
            }
        }
        return false;
    }

    protected long getImeStateFlags() {
        // Bitwise OR, so initial states 0b01 and definition flags 0b10 give 0b11. This needs
        // keyboardDef, so calling it before initialize or after close throws a
        // NullPointerException.
        return this.imeSpecificInitialStates | keyboardDef.imeStateFlags;
    }

    @Override
    public boolean isImportantForAccessibility() {
        return this.importantForAccessibility;
    }

    @Override
    public void setImportantForAccessibility(boolean importantForAccessibility) {
        this.importantForAccessibility = importantForAccessibility;
    }
}
