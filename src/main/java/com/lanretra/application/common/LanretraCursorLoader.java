package com.lanretra.application.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * Loads a whole LanretraProvider list URI. The provider's cursor watches that URI, so the loader
 * loads again whenever the list changes.
 */
public class LanretraCursorLoader extends CursorLoader {

    public LanretraCursorLoader(Context context, Uri uri) {
        super(context, uri, null, null, null, null);
    }
}
