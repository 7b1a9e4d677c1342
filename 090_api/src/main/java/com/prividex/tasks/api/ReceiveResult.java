/*
 * Bundles one received PDU with its RxStatus, receive time and an optional signal strength in dBm.
 * Status and PDU can be replaced later through setters, while receive time and signal strength are
 * fixed at construction.
 */
package com.prividex.tasks.api;

import java.util.Date;

public final class ReceiveResult {
    private byte[] pdu;
    private RxStatus status;
    private Date rxTime;
    /**
     * Remains 0 when the three-argument constructor is used.
     */
    private int signalStrengthIndBm; 

    public ReceiveResult(byte[] pdu, RxStatus status, Date rxTime) {
        this.pdu = pdu;
        this.status = status;
        this.rxTime = rxTime;
    }

    public ReceiveResult(byte[] pdu, RxStatus status, Date rxTime, int signalStrengthIndBm) {
        this(pdu, status, rxTime);
        this.signalStrengthIndBm = signalStrengthIndBm;
    }

    public void setStatus(RxStatus status) {
        this.status = status;
    }

    public void setPDU(byte[] pdu) {
        this.pdu = pdu;
    }

    public RxStatus getStatus(){
        return this.status;
    }

    public byte[] getPdu() {
        return pdu;
    }

    public Date getRxTime() {
        return rxTime;
    }

    public int getSignalStrengthIndBm() {
        return signalStrengthIndBm;
    }
}
