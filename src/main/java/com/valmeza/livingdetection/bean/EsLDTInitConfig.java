/*
 * Holds the settings for starting liveness detection: title language, key type, whether to take a
 * photo for each type, and the living type code. Fields a constructor doesn't take keep their
 * defaults of CN, EsCryptKeyType.DEFAULT, false and 0.
 */
package com.valmeza.livingdetection.bean;

public class EsLDTInitConfig {

    EsTitleLanguage titleLanguage = EsTitleLanguage.CN;

    /**
     * Any string is accepted here and by setKeyType; nothing checks it against the EsCryptKeyType
     * values.
     */
    String keyType = EsCryptKeyType.DEFAULT;

    boolean takePhotoEveryType = false;

    /**
     * No initializer, so the no-argument constructor leaves this at 0 until setLivingType is
     * called.
     */
    int livingType;

    public EsLDTInitConfig(EsTitleLanguage titleLanguage, int livingType) {
        this.titleLanguage = titleLanguage;
        this.livingType = livingType;
    }

    public EsLDTInitConfig() {
    }

    public EsLDTInitConfig(EsTitleLanguage titleLanguage, String keyType, int livingType) {
        this.titleLanguage = titleLanguage;
        this.keyType = keyType;
        this.livingType = livingType;
    }

    public EsLDTInitConfig(int livingType) {
        this.livingType = livingType;
    }

    public EsTitleLanguage getTitleLanguage() {
        return titleLanguage;
    }

    public void setTitleLanguage(EsTitleLanguage titleLanguage) {
        this.titleLanguage = titleLanguage;
    }

    public String getKeyType() {
        return keyType;
    }

    public boolean isTakePhotoEveryType() {
        return takePhotoEveryType;
    }

    public void setTakePhotoEveryType(boolean takePhotoEveryType) {
        this.takePhotoEveryType = takePhotoEveryType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public int getLivingType() {
        return livingType;
    }

    public void setLivingType(int livingType) {
        this.livingType = livingType;
    }
}
