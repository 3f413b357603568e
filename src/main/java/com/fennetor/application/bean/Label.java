/*
 * A label with id, name and status, plus an isSelect flag that starts false.
 */
package com.fennetor.application.bean;

public class Label {
    public boolean isSelect;
    public int nId;
    public String nName;
    public int nStatus;
}
