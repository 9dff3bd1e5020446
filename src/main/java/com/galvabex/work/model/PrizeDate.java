/*
 * Wraps a single list of Prize entries under the field name date, which is read and replaced only
 * as a whole list.
 */
package com.galvabex.work.model;

import java.util.List;

public class PrizeDate {
    private List<Prize> date;

    public List<Prize> getDate() {
        return date;
    }

    public void setDate(List<Prize> date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "PrizeDate{" +
                "date=" + date +
                '}';
    }
}
