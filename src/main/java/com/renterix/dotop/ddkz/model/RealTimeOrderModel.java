package com.renterix.dotop.ddkz.model;

/**
 * 实时订单
 */
public class RealTimeOrderModel {
}
