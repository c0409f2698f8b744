/*
 * Null-or-empty check shared across the package for strings, collections, maps and object arrays.
 */
package com.misarel.webview.utils;

import java.util.Collection;
import java.util.Map;

public class Tools {
    /**
     * Returns false for any other type, including primitive arrays such as int[], which are not
     * Object[]. For example, {null, ""} is empty, {null, "a"} is not, and because the check
     * recurses, nested empty arrays also count as empty.
     */
    public static boolean isNullOrEmpty(Object object) {
        if (object == null) return true;

        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map) object).isEmpty();
        }

        if (object instanceof Object[]) {
            Object[] array = (Object[]) object;
            if (array.length == 0) {
                return true;
            }
            // an array counts as empty only if every element is null or empty
            boolean empty = true;

            for (Object o : array) {
                if (!isNullOrEmpty(o)) {
                    empty = false;
                    break;
                }
            }
            return empty;
        }
        return false;
    }

}
