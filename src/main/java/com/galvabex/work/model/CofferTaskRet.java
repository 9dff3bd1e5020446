/*
 * Carries an int ret value and two separate CofferTask lists, each with a plain getter and setter;
 * toString prints all three fields.
 */
package com.galvabex.work.model;

import java.util.List;

public class CofferTaskRet {
    private int ret;
    /**
     * The setters store each list as given, without copying, so later changes to the caller's list
     * show up here; both lists are null until set.
     */
    private List<CofferTask> newhandTaskList;
    private List<CofferTask> dailyTaskList;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<CofferTask> getNewhandTaskList() {
        return newhandTaskList;
    }

    public void setNewhandTaskList(List<CofferTask> newhandTaskList) {
        this.newhandTaskList = newhandTaskList;
    }

    public List<CofferTask> getDailyTaskList() {
        return dailyTaskList;
    }

    public void setDailyTaskList(List<CofferTask> dailyTaskList) {
        this.dailyTaskList = dailyTaskList;
    }

    @Override
    public String toString() {
        return "CofferTaskRet{" +
                "ret=" + ret +
                ", newhandTaskList=" + newhandTaskList +
                ", dailyTaskList=" + dailyTaskList +
                '}';
    }
}
