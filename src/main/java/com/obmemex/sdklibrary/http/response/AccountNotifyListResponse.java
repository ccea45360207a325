/*
 * Article list reply, nested two deep: data holds pagecount and a list of entries, each with a
 * title and a url. Field names match the JSON keys, so nothing is annotated.
 * ServiceQuestionListAdapter shows the entries' titles.
 */
package com.obmemex.sdklibrary.http.response;

import java.util.List;

/**
 * Reply of the article list request: one page of articles and the page count.
 */
public class AccountNotifyListResponse extends BaseResponse {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {
        private int pagecount;
        /**
         * Nested like {"data":{"pagecount":3,"data":[{"title":...,"url":...}]}}; a missing key
         * leaves its field at null or 0.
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
            private String title;
            private String url;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
