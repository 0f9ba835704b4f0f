// Stand-in for JPush's repackaged Gson JsonTreeReader (not the real library); nothing makes one, b.java only
// tests for it.
package com.google.gson.jpush.internal.a;

public class h extends com.google.gson.jpush.b.a_2 {

    /** promoteNameToValue(). */
    public void o() {
    }
}
