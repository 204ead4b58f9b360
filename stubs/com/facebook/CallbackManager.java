// Stand-in for Facebook's CallbackManager. The stand-in login finishes without a login screen,
// so no activity result ever belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * True when the result was a Facebook screen's and was handled.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
