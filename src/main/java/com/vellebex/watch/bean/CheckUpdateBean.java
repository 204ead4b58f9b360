/*
 * Read-only with getters only; download and content matter only when getStatus is not 0.
 */
package com.vellebex.watch.bean;

/**
 * Update check answer: status 0 means no update, download is the package address and content the
 * release notes.
 */
public class CheckUpdateBean {

    private int status;
    private String download;
    private String content;

    public int getStatus() {
        return status;
    }

    public String getDownload() {
        return download;
    }

    public String getContent() {
        return content;
    }
}
