// Stand-in for JPush's repackaged Gson JsonTreeReader (not the real library); hands on to gson 2.11.0's JsonTreeReader.
package com.google.gson.jpush.internal.a;

import com.google.gson.JsonElement;
import com.google.gson.internal.bind.JsonTreeReader;

import java.io.IOException;

public class h extends com.google.gson.jpush.b.a_2 {
    private final JsonTreeReader reader;

    public h(JsonElement element) {
        this.reader = new JsonTreeReader(element);
    }

    /** promoteNameToValue(). */
    public void o() {
        try {
            reader.promoteNameToValue();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
