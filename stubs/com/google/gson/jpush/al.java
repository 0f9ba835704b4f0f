// Stand-in for JPush's repackaged Gson TypeAdapter (not the real library); only the type the two jpush files name.
package com.google.gson.jpush;

public abstract class al<T> {
}
