package com.garsazo.lovetest.online;

/**
 * Permission name for cloud-to-device messaging, scoped to this package.
 */
public final class Manifest { 
    public static final class permission {
        /**
         * permission for cloud to device messaging
         */
        public static final String C2D_MESSAGE = "com.garsazo.lovetest.online.permission.C2D_MESSAGE";
    }
}
