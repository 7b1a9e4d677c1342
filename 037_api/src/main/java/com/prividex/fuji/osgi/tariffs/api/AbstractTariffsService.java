/*
 * Abstract base for tariff services that is typed by a known-device kind and adds no members.
 */
package com.prividex.fuji.osgi.tariffs.api;

import com.prividex.tasks.api.warnings.IKnownDevice;

public abstract class AbstractTariffsService<T extends IKnownDevice>  implements TariffsService {

}
