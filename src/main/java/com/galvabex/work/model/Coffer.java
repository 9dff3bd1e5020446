/*
 * Declares Coffer, a model class with no fields or methods.
 */
package com.galvabex.work.model;

public class Coffer {
}
