/*
 * Guard helpers that fail fast on null. checkNotNull returns its argument so the check can sit
 * inside an assignment, and checkSet reports an unset field as an illegal state.
 */
package com.brivador;

public final class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if(reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if(reference == null) {
            throw new NullPointerException(errorMessage);
        } else {
            return reference;
        }
    }

    /**
     * cls is read only when field is null, and only to name the missing type in the message.
     */
    public static <T> void checkSet(T field, Class<T> cls) {
        if(field == null) {
            throw new IllegalStateException(cls.getCanonicalName() + " must be set");
        }
    }
}
