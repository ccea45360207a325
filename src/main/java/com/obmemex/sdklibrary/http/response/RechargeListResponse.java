/*
 * Two nested levels: the reply's data is a DataBeanX holding the page count and a list, also named
 * data, of DataBean rows, each an order with id, amount, status and time strings. Reading a row
 * therefore goes through getData().getData().get(i).
 */
package com.obmemex.sdklibrary.http.response;

import java.util.List;

/**
 * Reply of the recharge list request: one page of the user's orders and the page count.
 */
public class RechargeListResponse extends BaseResponse {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {
        /**
         * A primitive int, so it reads as 0 when the key is absent.
         */
        private int pagecount;
        /**
         * Null when the reply has no list for the page; it is empty only when the server sends an
         * empty array.
         */
        private List<DataBean> data;

        public int getPagecount() {
            return pagecount;
        }

        public void setPagecount(int pagecount) {
            this.pagecount = pagecount;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            private String order_id;
            private String money;
            private String status;
            private String time;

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

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }
}
