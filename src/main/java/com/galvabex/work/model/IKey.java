/*
 * Declares getKey, a single String key, which Delivery supplies from its jobid.
 */
package com.galvabex.work.model;

public interface IKey {
    public String getKey();
}
