package com.galvabex.work.model;

import java.io.Serializable;

/**
 * A district (Company.distInfo); Serializable because Company is. Nothing reads its fields.
 */
public class Dist implements Serializable {
}
