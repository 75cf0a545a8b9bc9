package com.ellevio.common.api;

/**
 * One query parameter: a key from Key and its value, already encoded where needed.
 */
public class ParamData {

    private String key;
    private String value;

    public ParamData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
