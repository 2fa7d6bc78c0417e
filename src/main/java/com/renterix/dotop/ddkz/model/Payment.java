package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

public class Payment implements Serializable {
}
