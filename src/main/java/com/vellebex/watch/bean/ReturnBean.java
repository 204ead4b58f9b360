/*
 * Generic answer envelope that Gson fills through the ApiEnum entry's TypeToken;
 * BaseApi.isSuccessResult checks its code.
 */
package com.vellebex.watch.bean;

/**
 * Envelope of every server answer: code "1" means success, message is the text to show and
 * object is the payload shaped as the ApiEnum entry declares.
 */
public class ReturnBean<T> {

    /**
     * A String, not an int: compare it with "1".
     */
    private String code;
    private String message;
    private T object;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getObject() {
        return object;
    }
}
