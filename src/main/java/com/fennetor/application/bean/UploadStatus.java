/*
 * Holds only a status code and a message, like Response without a payload or count.
 */
package com.fennetor.application.bean;

public class UploadStatus {
    public int status;
    public String msg;
}
