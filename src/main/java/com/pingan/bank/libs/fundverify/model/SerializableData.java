/*
 * Serializable carrier of the caller's field map plus the source, sign and appKey strings, so it
 * can travel as an intent extra; only the map has a getter here.
 */
package com.pingan.bank.libs.fundverify.model;

import java.io.Serializable;
import java.util.Map;

/**
 * The caller's fields and the kit's identity, passed to FundVerifyActivity in the intent.
 */
public class SerializableData implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances written by this class readable as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private Map<String, String> mapData;
    private String source;
    private String sign;
    private String appKey;

    public Map<String, String> getMapData() {
        return mapData;
    }

    public void setMapData(Map<String, String> mapData) {
        this.mapData = mapData;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
