package com.galvabex.work.model;

/**
 * The agency of a job (JobDetailRet.agencyInfo); nothing reads its fields.
 */
public class Agency {
}
