package com.galvabex.work.model;

import org.json.JSONObject;

/**
 * A gold task. maxnum -1 means no limit; the task is done when num reaches maxnum. goldnum is a
 * string because it goes to setText. jump is the button label, empty for no button.
 */
public class CofferTask implements IKey {
    private String title;
    private String goldnum;
    private int maxnum;
    private int num;
    private int type;
    private String taskIntro;
    private String jump;

    /**
     * optInt turns a missing maxnum or num into 0, and optString turns a missing jump into "",
     * which hides the button.
     */
    public void parse(JSONObject json) {
        title = json.optString("title");
        goldnum = json.optString("goldnum");
        maxnum = json.optInt("maxnum");
        num = json.optInt("num");
        type = json.optInt("type");
        taskIntro = json.optString("taskIntro");
        jump = json.optString("jump");
    }

    public String getTitle() {
        return title;
    }

    public String getGoldnum() {
        return goldnum;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public int getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public String getTaskIntro() {
        return taskIntro;
    }

    public String getJump() {
        return jump;
    }

    @Override
    public String getKey() {
        // num is in the key, so each step of progress changes the row's key.
        return title + type + num + maxnum;
    }
}
