// Stand-in for MSA OAID SDK (miit_mdid_1.0.x.aar, MSA alliance): no native library is loaded.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
