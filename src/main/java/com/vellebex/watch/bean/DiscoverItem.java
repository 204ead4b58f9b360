package com.vellebex.watch.bean;

/**
 * An entry of the discover list.
 */
public class DiscoverItem {
}
