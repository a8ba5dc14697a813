/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.common.common;

public final class AppDefaults {
}
