package com.vellebex.watch.bean;

/**
 * An entry of a holder's care log.
 */
public class CareLogBean {
}
