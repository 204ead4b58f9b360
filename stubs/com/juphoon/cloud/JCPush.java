// Stand-in for Juphoon's JCPush; the stand-in service sends no pushes of its own.
package com.juphoon.cloud;

public class JCPush {

    public static JCPush create(JCClient client) {
        return new JCPush();
    }

    public static void destroy() {
    }
}
