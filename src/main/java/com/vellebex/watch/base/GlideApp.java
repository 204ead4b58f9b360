/*
 * Static, non-instantiable front for Glide requests that hands out GlideRequests from one shared
 * retriever.
 */
package com.vellebex.watch.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Entry point of the typed Glide API, in place of the class Glide's annotation processor would
 * generate: its request managers are GlideRequests, made by a retriever of its own.
 */
public final class GlideApp {

    private static RequestManagerRetriever retriever;

    private GlideApp() {
    }

    /**
     * The request manager bound to the context's lifecycle (the application's when called off the
     * main thread).
     */
    @NonNull
    public static synchronized GlideRequests with(@NonNull Context context) {
        if (retriever == null) {
            // Built once on first use under the class lock and then reused; the cast below relies
            // on this factory producing every request manager.
            retriever = new RequestManagerRetriever(GlideRequests::new);
        }
        return (GlideRequests) retriever.get(context);
    }
}
