package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

public class Device_Category implements Serializable {
}
