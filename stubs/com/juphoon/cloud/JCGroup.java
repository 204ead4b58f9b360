// Stand-in for Juphoon's JCGroup, a module the app only declares.
package com.juphoon.cloud;

public class JCGroup {
}
