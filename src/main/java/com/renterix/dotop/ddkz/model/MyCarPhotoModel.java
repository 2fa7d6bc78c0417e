/*
 * Models a nested result: msg, then a DataBeanX with code and an InfoBean. The InfoBean holds a
 * CarstickerBean with car_card and a list of DataBean records. Each DataBean keeps id, img_url,
 * create_time and status alongside nowStatus and a Bitmap, all settable, so a screen can mark a
 * record and attach an image to it in place. The bitmap field is transient, so Java serialization
 * and serializers that honour the modifier leave it out, and the image lives only in memory.
 */
package com.renterix.dotop.ddkz.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 车贴照片
 */
public class MyCarPhotoModel {

    private String msg;
    private DataBeanX data;

    public String getMsg() {
        return msg;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private String code;
        private InfoBean info;

        public String getCode() {
            return code;
        }

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {

            /**
             * status on each record is a string, so compare it with "0", "1" or "2" as text, not
             * as a number.
             */
            private List<DataBean> data;
            private CarstickerBean carsticker;

            public List<DataBean> getData() {
                return data;
            }

            public CarstickerBean getCarsticker() {
                return carsticker;
            }

            public static class CarstickerBean {

                private String car_card;

                public String getCar_card() {
                    return car_card;
                }
            }

            public static class DataBean {

                private String id;
                private String img_url;
                private String create_time;
                //0 审核中 1 审核通过 2 审核不通过
                private String status;
                //本地: 1 首张待拍 2 下月待拍 4 新拍 5 重拍; 新拍的照片
                private String nowStatus = "";
                private transient Bitmap bitmap;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getImg_url() {
                    return img_url;
                }

                public void setImg_url(String img_url) {
                    this.img_url = img_url;
                }

                public String getCreate_time() {
                    return create_time;
                }

                public void setCreate_time(String create_time) {
                    this.create_time = create_time;
                }

                public String getStatus() {
                    return status;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                /**
                 * On a fresh instance this returns an empty string rather than null, because the
                 * field starts as "".
                 */
                public String getNowStatus() {
                    return nowStatus;
                }

                public void setNowStatus(String nowStatus) {
                    this.nowStatus = nowStatus;
                }

                public Bitmap getBitmap() {
                    return bitmap;
                }

                /**
                 * Stores the reference only: the caller keeps ownership, and nothing here recycles
                 * the previous bitmap when it is replaced.
                 */
                public void setBitmap(Bitmap bitmap) {
                    this.bitmap = bitmap;
                }
            }
        }
    }
}
