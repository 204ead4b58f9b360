// Stand-in for Juphoon's JCMediaChannel, a module the app never creates; destroy() has nothing to end.
package com.juphoon.cloud;

public class JCMediaChannel {

    public static void destroy() {
    }
}
