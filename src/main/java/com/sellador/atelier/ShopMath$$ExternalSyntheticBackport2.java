/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.sellador.atelier;

public final class ShopMath$$ExternalSyntheticBackport2 {}
