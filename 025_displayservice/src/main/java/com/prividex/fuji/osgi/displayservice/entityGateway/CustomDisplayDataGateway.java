/*
 * Data boundary for menus: writeToMBus takes a CustomMenu to write out, fetchData returns one, and
 * getFixedValues lists the fixed positions.
 */
package com.prividex.fuji.osgi.displayservice.entityGateway;

import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;
import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.util.List;

public interface CustomDisplayDataGateway<R extends MenuPositionEnum> {
    void writeToMBus(CustomMenu<R> data);
    CustomMenu<R> fetchData();
    List<R> getFixedValues();
}
