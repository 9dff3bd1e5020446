/*
 * Wraps a list of CofferRecord items in one field named date. The setter stores the list as given,
 * and toString prints its contents.
 */
package com.galvabex.work.model;

import java.util.List;

public class CofferRecordDate {
    List<CofferRecord> date;

    public List<CofferRecord> getDate() {
        return date;
    }

    public void setDate(List<CofferRecord> date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "CofferRecordDate{" +
                "date=" + date +
                '}';
    }
}
