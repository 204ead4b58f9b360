// Stand-in for Juphoon's JCMessageChannel, a module the app never creates; destroy() has nothing to end.
package com.juphoon.cloud;

public class JCMessageChannel {

    public static void destroy() {
    }
}
