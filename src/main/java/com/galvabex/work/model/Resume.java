package com.galvabex.work.model;

/**
 * A resume (ResumeRet.resumeInfo); nothing reads it.
 */
public class Resume {
}
