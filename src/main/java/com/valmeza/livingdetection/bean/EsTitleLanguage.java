/*
 * Languages that can be chosen for prompt titles; EsLDTInitConfig starts with CN.
 */
package com.valmeza.livingdetection.bean;

public enum EsTitleLanguage {
    JP,
    CN,
    KR
}
