/*
 * Keeps the most recent key events, newest first, and after each new event tests the registered
 * shortcuts against them, running callbacks until one reports that it handled the event. The
 * window is as long as the longest shortcut, and never shorter than 2.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import unnamed.KeyShortcut;

/**
 * 该类用于存储和跟踪键事件以识别组合键.
 */
public final class HardKeyTracker {

    //实现回调
    public interface Callback {
        boolean execute();
    }

    //快速键列表
    private List<KeyShortcut> shortcuts = new ArrayList<KeyShortcut>();

    //最近的键表
    private List<KeyEvent> recentKeyEvents = new ArrayList<KeyEvent>();

    //最大长度
    private int maxSequenceLength = 2;

    //添加快速键
    public void addShortcut(Callback callback, int modifiers, int... keycodes) {
        KeyShortcut shortcut = new KeyShortcut(callback, modifiers, keycodes);
        // Inserted at the front, so later shortcuts are tried before earlier ones.
        shortcuts.add(0, shortcut);
        if (maxSequenceLength < shortcut.keyCodes.length) {
            maxSequenceLength = shortcut.keyCodes.length;
        }
    }

    //处理硬件按钮
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        //满了,移除最旧的
        if (recentKeyEvents.size() == maxSequenceLength) {
            // The newest event sits at index 0, so the last index holds the oldest one.
            recentKeyEvents.remove(maxSequenceLength - 1);
        }
        //最近的在头部
        recentKeyEvents.add(0, keyEvent);
        for (KeyShortcut shortcut : shortcuts) {
            //查找满足条件的第一个,并执行
            if (isKeyEventMatch(shortcut)) {
                // A callback returning false lets later matching shortcuts run.
                if (shortcut.callback.execute()) {
                    return true;
                }
            }
        }
        return false;
    }

    //返回该shortcut是否符合
    private boolean isKeyEventMatch(KeyShortcut shortcut) {
        if (recentKeyEvents.size() < shortcut.keyCodes.length) {
            return false;
        }
        // Modifiers are checked only on the newest event, and keyCodes[0] is compared with it, so
        // key codes run from newest to oldest.
        boolean isMatch = recentKeyEvents.get(0).hasModifiers(shortcut.modifiers);
        for (int i = 0; (isMatch) && (i < shortcut.keyCodes.length); ++i) {
            KeyEvent event = recentKeyEvents.get(i);
            //键码和状态变化一致
            isMatch = ((event.getKeyCode() == shortcut.keyCodes[i]) && (event.getAction() == shortcut.keyActions[i]));
        }
        return isMatch;
    }
}
