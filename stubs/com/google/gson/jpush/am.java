// Stand-in for JPush's repackaged Gson TypeAdapterFactory (not the real library).
package com.google.gson.jpush;

public interface am {
    /** create(gson, type): an adapter for the type, or null. */
    <T> al<T> a(k gson, com.google.gson.jpush.a.a_2<T> type);
}
