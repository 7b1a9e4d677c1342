/*
 * Service contract handing out one observable list of deviation curves, so listeners on the list
 * see later changes.
 */
package com.prividex.fuji.osgi.storage.api;

import com.prividex.deviationcurves.api.IDeviationCurve;

import javafx.collections.ObservableList;

/**
 * The deviation curves known to the program.
 */
public interface CurveStorageService {

    ObservableList<IDeviationCurve> getDeviationCurves();
}
