/*
 * Final class with no declared members; it provides only a type.
 */
package com.ls.iris.common;

public final class ResourceIds {
}
