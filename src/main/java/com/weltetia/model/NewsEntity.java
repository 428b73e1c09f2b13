/*
 * An empty type with no fields or behaviour of its own.
 */
package com.weltetia.model;

public class NewsEntity {
}
