/*
 * Generic wrapper with a status, a count and a message around a payload of type T.
 */
package com.fennetor.application.bean;

public class Response<T> {

    public int status;
    public T data;
    public int count;
    public String msg;
}
