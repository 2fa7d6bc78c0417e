package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

public class OpenBank implements Serializable {
}
