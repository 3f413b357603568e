/*
 * Generic count plus a payload of type T, without the status and message that Response has.
 */
package com.fennetor.application.bean;

public class TaoBaoResponse<T> {
    public int count;
    public T data;
}
