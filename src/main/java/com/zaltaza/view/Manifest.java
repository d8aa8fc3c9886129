package com.zaltaza.view;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Holds the declared permission name so callers don't retype the literal.
         */
        public static final String JPUSH_MESSAGE="com.valsaria.view.permission.JPUSH_MESSAGE";
    }
}
