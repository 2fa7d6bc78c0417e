/*
 * Public key/value string pair filled by its only constructor.
 */
package com.renterix.dotop.ddkz.model;

public class WXModel {

    public String key;
    public String value;

    public WXModel(String key,String value){
        this.key=key;
        this.value=value;
    }
}
