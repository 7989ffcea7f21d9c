/*
 * Single-method contract for applying styling to a StyleTarget.
 */
package app.ui;

import app.theme.StyleTarget;

public interface Styler {
    void apply(StyleTarget target);
}
