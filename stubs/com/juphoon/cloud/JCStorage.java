// Stand-in for Juphoon's JCStorage, a module the app never creates; destroy() has nothing to end.
package com.juphoon.cloud;

public class JCStorage {

    public static void destroy() {
    }
}
