/*
 * Declares an empty, package-private class with no members.
 */
package com.ls.iris.view;

class EqualizerView$1 {}
