/*
 * Declares an empty final class with no members or behavior.
 */
package com.zalravan.fourskillbefly;

public final class MyApplication$$ExternalSyntheticApiModelOutline0 {}
