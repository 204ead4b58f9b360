// Stand-in for Juphoon's JCAccount, a module the app never creates; destroy() has nothing to end.
package com.juphoon.cloud;

public class JCAccount {

    public static void destroy() {
    }
}
