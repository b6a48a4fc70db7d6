/*
 * Layout adapter that supplies no grid spec: createSpec returns null for every input.
 */
package layout.spring;

import layout.config.GridConfig;
import layout.grid.GridSpec;

public class EmptyLayoutAdapter implements LayoutAdapter {
    @Override
    public GridSpec createSpec(int orientation, GridConfig margin) {
        return null;
    }
}
