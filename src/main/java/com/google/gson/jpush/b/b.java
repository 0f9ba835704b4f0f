/*
 * Ends a JSON structure on a reader. A reader of type h is handed to its o(). Any other reader has
 * its cached state code i moved from 13, 12 or 14 to 9, 8 or 10, and any other code raises an
 * IllegalStateException. The static block fills z with the four message parts that the exception
 * joins around the reader's f(), access$3400, u() and q() values.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u;

final class b extends u {

    /**
     * Four message parts, filled in slot order 0 to 3 by the static block and read only when
     * building the exception.
     */
    private static final String[] z;

    // Decodes the masked message parts used by the error below.
    static {
        String[] target = new String[4];
        String encoded = "";
        int state = -1;
        String[] strings = target;
        int slot = 0;
        // Each pass of this loop turns one encoded string into one slot of target; state, starting
        // at -1, records which slot was just written and picks the next.
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int phase;
            if (length <= 1) {
                pos = 0;
                phase = 0;
            } else {
                pos = 0;
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key cycles with the character index: index 0 uses 110, index 1 uses
                        // 83, and index 5 wraps back to 110.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 110;
                                break;
                            case 1:
                                key = 83;
                                break;
                            case 2:
                                key = 97;
                                break;
                            case 3:
                                key = 76;
                                break;
                            default:
                                key = 115;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    phase = 1;
                    continue;
                }
                if (length <= pos) {
                    String intern = new String(chars).intern();
                    // Pass order is state -1 to slot 0, state 0 to slot 1, state 1 to slot 2 and
                    // state 2 to slot 3, after which the filled array is published as z and the
                    // block ends.
                    switch (state) {
                        case 0:
                            target[slot] = intern;
                            encoded = "";
                            slot = 2;
                            target = strings;
                            state = 1;
                            continue outer;
                        case 1:
                            target[slot] = intern;
                            slot = 3;
                            target = strings;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[slot] = intern;
                            z = strings;
                            break outer;
                        default:
                            target[slot] = intern;
                            encoded = "";
                            slot = 1;
                            target = strings;
                            state = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    @Override
    public final void a(a_2 jsonReader) {
        // A reader of type h keeps its own state, so the code rewrite below is skipped for it.
        if (jsonReader instanceof h) {
            ((h) jsonReader).o();
            return;
        }
        int i = jsonReader.i;
        // A zero i means no code is cached yet, so it is computed through access$3300 first.
        if (i == 0) {
            i = a_2.access$3300(jsonReader);
        }
        // Only these three codes are accepted, each mapped to its own pair; for example, a cached
        // 12 becomes 8.
        if (i == 13) {
            jsonReader.i = 9;
        } else if (i == 12) {
            jsonReader.i = 8;
        } else if (i == 14) {
            jsonReader.i = 10;
        } else {
            // Any other code ends here, and the message records what f(), access$3400, u() and q()
            // report for the reader.
            throw new IllegalStateException(new StringBuilder(z[2]).append(jsonReader.f()).append(z[1]).append(a_2.access$3400(jsonReader)).append(z[0]).append(jsonReader.u()).append(z[3]).append(jsonReader.q()).toString());
        }
    }
}
