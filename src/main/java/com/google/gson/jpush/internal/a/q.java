/*
 * Builds a reflective adapter for a reference type. It walks the class and its superclasses and
 * keeps each declared field that the exclusion filter c admits for at least one flag value. Each
 * kept field is registered under every name it may carry, with names coming from annotation c or,
 * without it, from the naming policy b_3. Each name becomes an r entry in an insertion-ordered
 * map, which is wrapped in an s together with a constructor obtained from a. A name claimed twice
 * raises an IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q implements com.google.gson.jpush.am {
    /**
     * Message part placed between the declared type and the clashing entry's g in the
     * duplicate-name error.
     */
    private static final String z;

    /**
     * Naming policy used when a field has no annotation c.
     */
    private final com.google.gson.jpush.j b_3;

    /**
     * Exclusion filter consulted for each field under both flag values.
     */
    private final com.google.gson.jpush.internal.s c;

    /**
     * Source of the constructor handed to s; package-visible so access$2600 can pass it to g.a.
     */
    final com.google.gson.jpush.internal.f a;

    // Decodes the masked message part used for duplicate field errors.
    static {
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int keyIndex = pos;
                char[] buffer = charArray;
                while (true) {
                    char ch = buffer[pos];
                    int key;
                    switch (keyIndex % 5) {
                        case 0:
                            key = 23;
                            break;
                        case 1:
                            key = 10;
                            break;
                        case 2:
                            key = 127;
                            break;
                        case 3:
                            key = 40;
                            break;
                        default:
                            key = 86;
                            break;
                    }
                    // Each character is XORed with a key picked by its index mod 5, so index 2 and
                    // index 7 both use 127.
                    buffer[pos] = (char) (key ^ ch);
                    pos = keyIndex + 1;
                    if (length != 0) {
                        break;
                    }
                    buffer = charArray;
                    keyIndex = pos;
                    pos = length;
                }
            } while (length > pos);
        }
        z = new String(charArray).intern();
    }

    public q(com.google.gson.jpush.internal.f constructorSource, com.google.gson.jpush.j fieldNaming,
            com.google.gson.jpush.internal.s exclusionFilter) {
        this.a = constructorSource;
        this.b_3 = fieldNaming;
        this.c = exclusionFilter;
    }

    // Resolves the adapter for a field, preferring the one named by its annotation.
    static com.google.gson.jpush.al access$2600(q factory, com.google.gson.jpush.k context, Field field,
            com.google.gson.jpush.a.a_2 fieldType) {
        com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
        com.google.gson.jpush.al adapter;
        if (annotation != null) {
            adapter = g.a(factory.a, context, fieldType, annotation);
            // A null result from g.a falls back to the context's ordinary lookup for the field
            // type.
            if (adapter != null) {
                return adapter;
            }
        }
        adapter = context.a(fieldType);
        return adapter;
    }

    /**
     * Returns the field's names in order: with annotation c, its a() value comes first and each
     * b() entry follows; without it, the single name from b_3.
     */
    private List<String> a(Field field) {
        com.google.gson.jpush.j naming = this.b_3;
        com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
        LinkedList linkedList = new LinkedList();
        if (annotation == null) {
            linkedList.add(naming.a(field));
        } else {
            linkedList.add(annotation.a());
            for (String str : annotation.b()) {
                linkedList.add(str);
            }
        }
        return linkedList;
    }

    private Map<String, t> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a_2<?> token, Class<?> rawClass) {
        LinkedHashMap<String, t> linkedHashMap = new LinkedHashMap<>();
        // Interfaces declare no instance fields to bind, so an empty map is returned.
        if (rawClass.isInterface()) {
            return linkedHashMap;
        }
        Type declaredType = token.b();
        com.google.gson.jpush.a.a_2<?> currentToken = token;
        Class<?> currentClass = rawClass;
        // Walks from rawClass up through its superclasses, so a subclass's fields are registered
        // before those of its parents.
        while (currentClass != Object.class) {
            for (Field field : currentClass.getDeclaredFields()) {
                boolean includedTrue = a(field, true);
                boolean includedFalse = a(field, false);
                // A field stays if the filter admits it for either flag; both results are stored
                // on each of its entries.
                if (includedTrue || includedFalse) {
                    field.setAccessible(true);
                    // Resolving against currentToken lets a field typed by a type variable pick up
                    // the argument bound further down the hierarchy.
                    Type fieldType = com.google.gson.jpush.internal.b.a(currentToken.b(), currentClass, field.getGenericType());
                    List<String> names = a(field);
                    int size = names.size();
                    t previous = null;
                    int i = 0;
                    while (i < size) {
                        String str = names.get(i);
                        // Alternate names keep only the second flag; the first flag stays true
                        // just for the primary name.
                        if (i != 0) {
                            includedTrue = false;
                        }
                        com.google.gson.jpush.a.a_2 fieldToken = com.google.gson.jpush.a.a_2.a(fieldType);
                        boolean primitive = com.google.gson.jpush.internal.af.a((Type) fieldToken.a());
                        t put = linkedHashMap.put(str, new r(this, str, includedTrue, includedFalse, context, field, fieldToken, primitive));
                        // put returns the entry a name displaced, and previous keeps the first
                        // such entry, so a field with names a and b where only b was taken reports
                        // the entry that held b.
                        t kept = previous != null ? previous : put;
                        i++;
                        previous = kept;
                    }
                    // Checked once per field after all its names are put; for example, if a
                    // subclass and its parent both declare x, the parent's put displaces the
                    // subclass entry, which is then reported.
                    if (previous != null) {
                        throw new IllegalArgumentException(declaredType + z + previous.g);
                    }
                }
            }
            // Resolves the generic superclass against the current token so the parent's type
            // arguments stay bound.
            currentToken = com.google.gson.jpush.a.a_2.a(com.google.gson.jpush.internal.b.a(currentToken.b(), currentClass, currentClass.getGenericSuperclass()));
            currentClass = currentToken.a();
        }
        return linkedHashMap;
    }

    /**
     * True only when the filter excludes neither the field's declared type nor the field itself
     * for this flag.
     */
    private boolean a(Field field, boolean flag) {
        com.google.gson.jpush.internal.s filter = this.c;
        if (filter.a(field.getType(), flag) || filter.a(field, flag)) {
            return false;
        }
        return true;
    }

    @Override
    public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a_2<T> token) {
        Class<? super T> rawType = token.a();
        // Every reference type passes this test, while a primitive class such as int.class does
        // not and gets null.
        if (Object.class.isAssignableFrom(rawType)) {
            return new s<>(this.a.a(token), a(context, token, (Class<?>) rawType), (byte) 0);
        }
        return null;
    }
}
