package com.vellebex.watch.bean;

import java.io.Serializable;

/**
 * 计步
 */

public class StepInfoDTO implements Serializable {
}
