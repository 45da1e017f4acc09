// Stand-in for com.amazonaws.regions.Regions (AWS SDK for Android, not served): the region the code names.
package com.amazonaws.regions;

public enum Regions {
    AP_NORTHEAST_1("ap-northeast-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
