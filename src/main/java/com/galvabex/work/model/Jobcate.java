package com.galvabex.work.model;

/**
 * The category of a job (Job.jobcateinfo).
 */
public class Jobcate {
    /**
     * Only a getter exists, so name is filled by reflection, as Gson does.
     */
    private String name;

    public String getName() {
        return name;
    }
}
