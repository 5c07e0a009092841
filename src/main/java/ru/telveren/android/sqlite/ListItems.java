/*
 * Plain bean for one item-table row: every field has a setter and all but list_id have a getter,
 * with no checks or derived values.
 */
package ru.telveren.android.sqlite;

import java.math.BigDecimal;

import ru.telveren.android.sqlite.DataSQLHelper.STATUS;

/**
 * One row of the item table.
 */
public class ListItems {

    private long id;
    private long list_id;
    private String name;
    /**
     * Primitive fields default to 0 or false until set, and object fields default to null.
     */
    private int count;
    private String unit;
    /**
     * BigDecimal keeps a price exact; sum_str is a separate text field that setSum does not touch.
     */
    private BigDecimal sum;
    private String sum_str;
    private String currency;
    /**
     * Boxed so a row can lack a position; getLatitude and getLongitude return null until set.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Orders items within a list; in the tests a larger value is listed higher.
     */
    private int sort;
    /**
     * Enum from DataSQLHelper; the tests store its ACTIVE and BUY names as text.
     */
    private STATUS status;
    /**
     * Read through isMarker, not getMarker.
     */
    private boolean marker;
    private String barcode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setList_id(long list_id) {
        this.list_id = list_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public String getSum_str() {
        return sum_str;
    }

    public void setSum_str(String sum_str) {
        this.sum_str = sum_str;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
