// Stand-in for JPush's repackaged Gson JsonReader (not the real library): holds only the peeked-token state that
// b.java reads; it reads no input of its own.
package com.google.gson.jpush.b;

public class a_2 {
    /** peeked: the code of the token looked at, 0 when none. */
    int i;

    public a_2() {
    }

    /** doPeek(): there is no input, so the peeked code stays as it is. */
    static int access$3300(a_2 reader) {
        return reader.i;
    }

    /** The line number (1: there is no input). */
    static int access$3400(a_2 reader) {
        return 1;
    }

    /** peek(): the peeked code. */
    Object f() {
        return Integer.valueOf(i);
    }

    /** The column number (1: there is no input). */
    int u() {
        return 1;
    }

    /** getPath(). */
    String q() {
        return "$";
    }
}
