/*
 * Mirrors the station detail response, four levels deep: data is a DataBeanX with code, message
 * and info; info holds the station, the last order and a list of DataBean, one per oil grade; each
 * grade holds its prices, its oil guns and an ActivityBean. The outer wrapper is named DataBeanX
 * so it does not clash with the per-grade DataBean nested inside InfoBean. Only DataBean.flag has
 * a setter; every other field is read as filled.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 油站详情(油品、油枪、活动)与上次订单
 */
public class GasstionDetailModel {

    /**
     * Reached through getData().getInfo(); each step may be null when never filled, so check it
     * before going deeper.
     */
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private String code;
        private String msg;
        private InfoBean info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {
            private GasstationBean gasstation;
            /**
             * Check for null before reading gm_id.
             */
            private LastOrderBean last_order;
            private List<DataBean> data;

            public GasstationBean getGasstation() {
                return gasstation;
            }

            public LastOrderBean getLast_order() {
                return last_order;
            }

            public List<DataBean> getData() {
                return data;
            }

            public static class GasstationBean {
                /**
                 * id and the coordinates are strings; parse latitude and longitude before any
                 * geometric use.
                 */
                private String id;
                private String gasstation_name;
                private String latitude;
                private String longitude;

                public String getId() {
                    return id;
                }

                public String getGasstation_name() {
                    return gasstation_name;
                }

                public String getLatitude() {
                    return latitude;
                }

                public String getLongitude() {
                    return longitude;
                }
            }

            public static class LastOrderBean {
                /**
                 * gm_id is a string, as is DataBean.id, so matching the two needs equals rather
                 * than ==.
                 */
                private String gm_id;

                public String getGm_id() {
                    return gm_id;
                }
            }

            public static class DataBean {
                private String id;
                private String glmodel_name;
                /**
                 * sc_price and yz_before_price are strings while yz_price and dd_price are
                 * doubles, so mixing them needs parsing first.
                 */
                private String sc_price;
                private String yz_before_price;
                private double yz_price;
                private double dd_price;
                /**
                 * Guns of this grade; may be null when never filled, so iterate only after a null
                 * check.
                 */
                private List<OilgunBean> oilgun;
                private ActivityBean activity;
                //本地: 是否选中
                private int flag;

                public String getId() {
                    return id;
                }

                public String getGlmodel_name() {
                    return glmodel_name;
                }

                public String getSc_price() {
                    return sc_price;
                }

                public String getYz_before_price() {
                    return yz_before_price;
                }

                public double getYz_price() {
                    return yz_price;
                }

                public double getDd_price() {
                    return dd_price;
                }

                public List<OilgunBean> getOilgun() {
                    return oilgun;
                }

                public ActivityBean getActivity() {
                    return activity;
                }

                public int getFlag() {
                    return flag;
                }

                /**
                 * setFlag is the only mutator in this model; flag stays 0 until it runs.
                 */
                public void setFlag(int flag) {
                    this.flag = flag;
                }

                /**
                 * One oil gun; both id and name are strings.
                 */
                public static class OilgunBean {
                    private String id;
                    private String oilgun_name;

                    public String getId() {
                        return id;
                    }

                    public String getOilgun_name() {
                        return oilgun_name;
                    }
                }

                /**
                 * Activity terms for one grade; all amounts are doubles, so an unset one reads 0.0
                 * and cannot be told apart from a real zero.
                 */
                public static class ActivityBean {
                    private String activity_name1;
                    private String activity_name2;
                    //0 普通, 1 满额特价, 2 津贴
                    private int activity_no;
                    /**
                     * benefit_status is a plain int with no meaning defined in this class.
                     */
                    private int benefit_status;
                    private double activity_price;
                    /**
                     * Unlike the int begin_price and begin_liters of GasstationOilDetailModel,
                     * these are doubles, so a value such as 2.5 is kept.
                     */
                    private double begin_price;
                    private double begin_liters;
                    private double special_price;
                    private double extra_price;
                    private double benefit_price;
                    /**
                     * benefit_price, benefit_liters and benefit_limit_price are doubles like the
                     * rest; nothing here combines them into a charge.
                     */
                    private double benefit_liters;
                    private double benefit_limit_price;

                    /**
                     * Two display names; either may be null when unset.
                     */
                    public String getActivity_name1() {
                        return activity_name1;
                    }

                    public String getActivity_name2() {
                        return activity_name2;
                    }

                    public int getActivity_no() {
                        return activity_no;
                    }

                    public int getBenefit_status() {
                        return benefit_status;
                    }

                    public double getActivity_price() {
                        return activity_price;
                    }

                    public double getBegin_price() {
                        return begin_price;
                    }

                    public double getBegin_liters() {
                        return begin_liters;
                    }

                    public double getSpecial_price() {
                        return special_price;
                    }

                    public double getExtra_price() {
                        return extra_price;
                    }

                    public double getBenefit_price() {
                        return benefit_price;
                    }

                    public double getBenefit_liters() {
                        return benefit_liters;
                    }

                    public double getBenefit_limit_price() {
                        return benefit_limit_price;
                    }
                }
            }
        }
    }
}
