/*
 * Final class with no members; it holds no state and does nothing.
 */
package com.ls.iris.view;

public final class NoOpHolder
{
}
