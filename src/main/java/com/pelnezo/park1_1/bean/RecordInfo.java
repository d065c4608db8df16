/*
 * Wraps the list of matching space records from a space number search.
 */
package com.pelnezo.park1_1.bean;

import java.util.List;

/**
 * 车位号搜索结果
 */
public class RecordInfo {

    private List<PlaceNo> records;

    public List<PlaceNo> getRecords() {
        return records;
    }

    public void setRecords(List<PlaceNo> records) {
        this.records = records;
    }
}
