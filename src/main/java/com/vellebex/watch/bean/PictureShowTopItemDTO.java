package com.vellebex.watch.bean;

/**
 * A top entry of the picture space.
 */
public class PictureShowTopItemDTO {
}
