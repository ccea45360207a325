/*
 * Holds the update-check reply as nested beans whose setter names mirror the underscored JSON
 * keys, such as package_md5, so a parser that maps keys by setter name fills them directly.
 * DataBean only nests UpdateBean, which carries h5 and hot as strings plus a FullBean describing a
 * downloadable package.
 */
package com.obmemex.sdklibrary.http.response;

/**
 * Update check result. Only the full package part is filled by the update request.
 */
public class InitResponse extends BaseResponse {

    /**
     * Wrapper that declares no fields of its own; it only scopes the UpdateBean type.
     */
    public static class DataBean {

        /**
         * Update info grouped by kind: h5 and hot stay as raw strings, while full is a nested
         * object that is null when the reply omits it.
         */
        public static class UpdateBean {
            private String h5;
            private String hot;
            private FullBean full;

            public String getH5() {
                return h5;
            }

            public void setH5(String h5) {
                this.h5 = h5;
            }

            public String getHot() {
                return hot;
            }

            public void setHot(String hot) {
                this.hot = hot;
            }

            public FullBean getFull() {
                return full;
            }

            public void setFull(FullBean full) {
                this.full = full;
            }

            /**
             * Describes one full package: where to download it, its MD5 digest, size and version
             * strings, the SDK version, a description and an int type. Size and versions arrive as
             * strings, so code that compares them numerically has to parse them first.
             */
            public static class FullBean {
                private String download;
                private String package_md5;
                private String package_size;
                private String package_version;
                private String sdk_version;
                private String description;
                /**
                 * type is a primitive int, so a reply without this key reads as 0 rather than
                 * null.
                 */
                private int type;

                public String getDownload() {
                    return download;
                }

                public void setDownload(String download) {
                    this.download = download;
                }

                public String getPackage_md5() {
                    return package_md5;
                }

                public void setPackage_md5(String package_md5) {
                    this.package_md5 = package_md5;
                }

                public String getPackage_size() {
                    return package_size;
                }

                public void setPackage_size(String package_size) {
                    this.package_size = package_size;
                }

                public String getPackage_version() {
                    return package_version;
                }

                public void setPackage_version(String package_version) {
                    this.package_version = package_version;
                }

                public String getSdk_version() {
                    return sdk_version;
                }

                public void setSdk_version(String sdk_version) {
                    this.sdk_version = sdk_version;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }
    }
}
