/*
 * An order record of four strings with plain getters and setters. Nothing checks or converts the
 * values, so readers parse updateTime themselves.
 */
package com.obmemex.sdklibrary.entity.pay;

/**
 * Order kept by OrderDataManager; updateTime is in milliseconds.
 */
public class LocalOrderInfo {
    private String order_id;
    private String uid;
    /**
     * No set of status values is enforced here; any string is stored as given.
     */
    private String status;
    private String updateTime;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
