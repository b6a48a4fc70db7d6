/*
 * Builds a grid spec from an int value and a grid configuration.
 */
package layout.spring;

import layout.config.GridConfig;
import layout.grid.GridSpec;

public interface LayoutAdapter {
    GridSpec createSpec(int orientation, GridConfig margin);
}
