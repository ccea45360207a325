/*
 * Gift list reply: each entry maps JSON keys onto differently named properties with fastjson's
 * JSONField.
 */
package com.obmemex.sdklibrary.http.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Reply of the gift list request. received: 0 not received, 1 none left, 2 received.
 */
public class AccountGiftListResponse extends BaseResponse {
    private List<GiftData> data;

    public List<GiftData> getData() {
        return data;
    }

    public void setData(List<GiftData> data) {
        this.data = data;
    }

    public static class GiftData {
        private int giftId;
        private String giftName;
        private String description;
        private int received;

        /**
         * The annotation sits on both getter and setter, so reading and writing use the same key,
         * type_id.
         */
        @JSONField(name = "type_id")
        public int getGiftId() {
            return giftId;
        }

        @JSONField(name = "type_id")
        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        @JSONField(name = "type_name")
        public String getGiftName() {
            return giftName;
        }

        @JSONField(name = "type_name")
        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        /**
         * The JSON key explain maps to description.
         */
        @JSONField(name = "explain")
        public String getDescription() {
            return description;
        }

        @JSONField(name = "explain")
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * An int, not a boolean, despite the is prefix; the three values are listed in the class
         * comment.
         */
        public int isReceived() {
            return received;
        }

        /**
         * Only the setter carries the annotation; fastjson fills received from the received key
         * through it.
         */
        @JSONField(name = "received")
        public void setIsReceived(int received) {
            this.received = received;
        }
    }
}
