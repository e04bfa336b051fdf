package com.ly.account.efficient.bean;

/**
 * One account book (booksType 1 to 6). isshowDeleta only drives the list rows and is not sent.
 */
public class CreateAccountTypeRequst {
    private int booksType;
    private transient boolean isshowDeleta;

    public int getBooksType() {
        return booksType;
    }

    public void setBooksType(int booksType) {
        this.booksType = booksType;
    }

    public boolean getIsshowDeleta() {
        return isshowDeleta;
    }

    public void setIsshowDeleta(boolean isshowDeleta) {
        this.isshowDeleta = isshowDeleta;
    }
}
