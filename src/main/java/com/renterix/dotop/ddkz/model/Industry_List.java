package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

public class Industry_List implements Serializable {
}
