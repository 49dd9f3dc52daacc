/*
 * String names for the crypto key source, used by EsLDTInitConfig, whose default is DEFAULT.
 */
package com.valmeza.livingdetection.bean;

public class EsCryptKeyType {
    //使用SDK中数据
    public static String DEFAULT = "DEFAULT";
    //使用上海ca中数据
    public static String SH_CA = "SH_CA";
    //仅用于SDK测试
    public static String TEST = "TEST";


}
