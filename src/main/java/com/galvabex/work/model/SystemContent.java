/*
 * Declares an empty class with no fields or methods.
 */
package com.galvabex.work.model;

public class SystemContent {
}
