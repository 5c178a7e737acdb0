package com.zenvivel.hgame.thirdsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zenvivel.hgame.thirdsdk";
  public static final String BUILD_TYPE = "release";
  public static final String LOGIN_UID = "uid";
  public static final String LOGIN_TOKEN = "token";
  public static final String PAY_EXTRASPARAMS = "extrasParams";
  public static final String PAY_COUNT = "count";
  public static final String PAY_AMOUNT = "amount";
  public static final String PAY_GOODSNAME = "goodsName";
  public static final String PAY_GOODSDESC = "goodsDesc";
  public static final String PAY_CPORDERID = "cpOrderID";
  public static final String PAY_GOODSID = "goodsID";
  public static final String product_code = "product_code";
  public static final String product_key = "product_key";
}
