/*
 * Holds an order's data from the combine pay replies: order id, amount, extra data, notify
 * address, signature and third-party payload, all kept as strings.
 */
package com.obmemex.sdklibrary.http.response;

/**
 * Reply of the combine order and combine pay callback requests.
 */
public class OrderResponse extends BaseResponse {
    /**
     * Null when the reply carries no data object, so callers check it before reading the order.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String order_id;
        /**
         * money is a string, so an amount such as "6.00" keeps its formatting; parse it before any
         * arithmetic.
         */
        private String money;
        private String ext;
        private String notify_url;
        private String sign;
        private String third_data;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public void setNotify_url(String notify_url) {
            this.notify_url = notify_url;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getThird_data() {
            return third_data;
        }

        public void setThird_data(String third_data) {
            this.third_data = third_data;
        }
    }
}
