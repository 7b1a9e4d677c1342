/*
 * Use-case contract for showing stored menu data and writing edited menu data.
 */
package com.prividex.fuji.osgi.displayservice.usesCases;

import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;

public interface CustomMenuUseCase {
    void showData();
    void writeData(CustomMenu inputData);
}
