/*
 * Combines a dead-key press with the following character through KeyCharacterMap, holding the
 * pending accent in state, where 0 means nothing is pending.
 */
package app.util;

import android.content.Context;
import android.view.KeyCharacterMap;

import p3.c_2;

public final class DeadKeyComposer implements c_2 {
    public int state;

    public DeadKeyComposer() {
        this.state = 0;
    }

    public DeadKeyComposer(int initial) {
        this.state = initial;
    }

    /**
     * A flagged key returns its low 16 bits and stores or merges its code. For example, 0x80000300
     * sets state to 0x300; a following plain key then returns getDeadChar(0x300, key) when that is
     * positive, or else itself, and clears state.
     */
    public Character composeChar(int rawKey) {
        char out = (char) rawKey;
        // The high bit marks a dead (combining) key that is held until the next character.
        if ((Integer.MIN_VALUE & rawKey) != 0) {
            int code = rawKey & Integer.MAX_VALUE;
            if (state != 0) {
                state = KeyCharacterMap.getDeadChar(state, code);
            } else {
                state = code;
            }
        } else if (state != 0) {
            int combined = KeyCharacterMap.getDeadChar(state, rawKey);
            if (combined > 0) {
                out = (char) combined;
            }
            state = 0;
        }
        return out;
    }

    @Override
    public int d(Context environment, String locale) {
        return state;
    }

    @Override
    public int b(Context environment, String json, boolean z) {
        return 0;
    }
}
