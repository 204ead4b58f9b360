// Stand-in for Google Maps' UiSettings; the app only fetches it.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }
}
