/*
 * Received gift list reply: a list of entries, each holding a gift's name and its code.
 */
package com.obmemex.sdklibrary.http.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Reply of the received gift list request: each gift the user took, with its code.
 */
public class AccountReceivedGiftListResponse extends BaseResponse {
    private List<GiftData> data;

    public List<GiftData> getData() {
        return data;
    }

    public void setData(List<GiftData> data) {
        this.data = data;
    }

    public static class GiftData {
        private String giftName;
        private String code;

        /**
         * The JSON key type_name maps to giftName, the same key AccountGiftListResponse uses.
         */
        @JSONField(name = "type_name")
        public String getGiftName() {
            return giftName;
        }

        @JSONField(name = "type_name")
        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        /**
         * No annotation, so the JSON key is code itself.
         */
        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
