/*
 * Callback that hands the tapped operation item to whoever listens for list clicks.
 */
package sy.sawaisp.sawapp.controller.interfaces;

import sy.sawaisp.sawapp.model.items.OperationItem;

public interface MainListClick {
    void onClick(OperationItem item);
}
