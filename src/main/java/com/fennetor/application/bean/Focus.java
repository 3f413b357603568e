/*
 * Holds a user's id, name, logo, synopsis and photo wall; isFocus starts true, not false.
 */
package com.fennetor.application.bean;

public class Focus {

    public boolean isFocus = true;
    public int nIsRealName;
    public int nId;
    public String nLogo;
    public String nName;
    public String nSynopsis;
    public String nPhotoWall;
}
