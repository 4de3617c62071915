/*
 * Reports whether a TypedValue holds a dimension measured in raw pixels.
 */
package com.dalmeno.utils;

import android.util.TypedValue;

public class DimenUtils
{
    private static int getComplexUnit(int data) {
        // The dimension unit sits in the low four bits of data.
        return (data >> 0) & 0xf;
    }

    public static boolean isPxVal(TypedValue value) {
        if (value != null
            && value.type == TypedValue.TYPE_DIMENSION && getComplexUnit(value.data) == TypedValue.COMPLEX_UNIT_PX)
        {
            return true;
        }
        return false;
    }
}
