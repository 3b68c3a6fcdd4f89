/*
 * Declares a public final class that has no fields or methods at all.
 */
package com.limelight;

public final class Game$7$$ExternalSyntheticApiModelOutline0 {
}
