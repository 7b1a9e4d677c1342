/*
 * Contract of the special liquids storage. It adds the loaded definitions, the definition file's
 * date and the installing of a new file to the temporary download storage of StorageService.
 */
package com.prividex.fuji.osgi.storage.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javafx.collections.ObservableList;

/**
 * The special liquid definitions in use, read from the special liquids file.
 */
public interface LiquidsStorageService extends StorageService {

    ObservableList<ILiquidDefinition> getLiquidDefinitions();

    /**
     * Date of the definitions file, as yyyy-MM-dd.
     */
    String getVersion();

    Date getVersionDate();

    /**
     * Stores a new special liquids file and loads its definitions; a file that cannot be read is
     * refused with an IOException.
     */
    void saveNewDefinitions(InputStream inputStream) throws IOException;
}
