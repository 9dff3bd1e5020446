package com.galvabex.work.model;

/**
 * A job tag (welfare label) of a job.
 */
public class Jobtag {
    /**
     * Only a getter exists, so name is filled by reflection, as Gson does.
     */
    private String name;

    public String getName() {
        return name;
    }
}
