// Stand-in for MobTech SecVerify's VerifyException (not served by any registry): why a sign-in step failed.
package com.mob.secverify.common.exception;

public class VerifyException extends Exception {

    static final long serialVersionUID = 1L;

    public VerifyException(String message) {
        super(message);
    }
}
