package com.galvabex.work.model;

import java.io.Serializable;

/**
 * An industry (Company.industryInfo); Serializable because Company is. Nothing reads its fields.
 */
public class Industry implements Serializable {
}
