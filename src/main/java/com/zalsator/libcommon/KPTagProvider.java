package com.zalsator.libcommon;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The tag provider at content://&lt;package&gt;.xvsgkuftiw.tag.provider/ that apps built with this
 * library ask of each other (KPSingleton): getType of a "levels..." path is the tag of the last push
 * shown through it ("" before any), of an "items..." path the number of promos this app holds;
 * insert shows the push it is given. Created at process start, it also makes ImageLoader ready.
 */
public class KPTagProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        KPUtils.initImageLoader(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getLastPathSegment();
        if (path == null) return null;
        if (path.startsWith(KPConstants.CONTENT_PUSHES)) {
            return KPSettings.getInstance(getContext()).getStringValue(KPConstants.CURRENT_TAG);
        }
        if (path.startsWith(KPConstants.CONTENT_PROMOS)) {
            return String.valueOf(KPSingleton.getInstance().hasPromo(getContext()));
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) return null;
        new Pusher(getContext(), values, KPConstants.ADVANCED_PUSH_PROMO).showNotificationMessage(getContext());
        if (values.containsKey("pt")) {
            KPSettings.getInstance(getContext()).setStringValue(KPConstants.CURRENT_TAG, values.getAsString("pt"));
        }
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
