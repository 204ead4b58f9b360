// Stand-in for Agora's VideoCanvas: the view a user's video is shown in.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;

    public VideoCanvas(View view) {
        this.view = view;
    }

    /**
     * The stand-in shows no media, so the render mode and the user are not kept.
     */
    public VideoCanvas(View view, int renderMode, int uid) {
        this(view);
    }
}
