// Stand-in for JPush's repackaged Gson JsonReaderInternalAccess (not the real library).
package com.google.gson.jpush.internal;

public abstract class u {

    /** promoteNameToValue(reader). */
    public abstract void a(com.google.gson.jpush.b.a_2 reader);
}
