/*
 * Holds runtime permission names in groups; STORAGE lists external storage read and write, ready
 * to pass to a permission request.
 */
package com.misarel.hei.android.permissions;

import android.Manifest;

/**
 * Runtime permissions the SDK asks for, in groups.
 */
public final class Permission {
    private Permission() {
    }

    public static final class Group {
        private Group() {
        }

        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
