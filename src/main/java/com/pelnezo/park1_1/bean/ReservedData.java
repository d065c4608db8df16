/*
 * Holds the user details used when reserving a space, an identification code and the owner, as
 * plain strings without checks.
 */
package com.pelnezo.park1_1.bean;

/**
 * 预约车位用的用户信息
 */
public class ReservedData {

    private String identificationCode;
    private String owner;

    public String getIdentificationCode() {
        return identificationCode;
    }

    public void setIdentificationCode(String identificationCode) {
        this.identificationCode = identificationCode;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
