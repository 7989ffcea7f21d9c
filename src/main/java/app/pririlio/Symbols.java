/*
 * Three distinct marker objects, compared by identity; their names serve only for display.
 */
package app.pririlio;

import kotlinx.coroutines.internal.Symbol;

public final class Symbols {
    public static final Symbol DONE = new Symbol("DONE");
    public static final Symbol nullSymbol = new Symbol("NULL");
    public static final Symbol uninitialized = new Symbol("UNINITIALIZED");
}
