package com.vellebex.watch.constants;

import android.net.Uri;

/**
 * The authority must equal the one the content provider declares, or these Uris resolve to
 * nothing.
 */
public class ContentUri {

    public final static String AUTHORITY = "com.uemox.babywei";
    public final static Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public final static Uri POSITION_CONTENT_URI =  Uri.withAppendedPath(AUTHORITY_URI, "position");
    public final static Uri HOLDER_CONTENT_URI =  Uri.withAppendedPath(AUTHORITY_URI, "holder");
}
