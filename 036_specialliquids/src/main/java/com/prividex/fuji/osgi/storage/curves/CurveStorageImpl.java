/*
 * OSGi component that fills one observable list with the standard deviation curves when the
 * runtime activates it, and hands that same list to every caller. With immediate set, activation
 * happens as soon as the component is satisfied, not on first use. Null entries from the standard
 * curve source are dropped.
 */
package com.prividex.fuji.osgi.storage.curves;

import com.prividex.deviationcurves.api.DeviationCurveUtils;
import com.prividex.deviationcurves.api.IDeviationCurve;
import com.prividex.fuji.osgi.storage.api.CurveStorageService;

import java.util.Objects;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * The deviation curves known to the program: the standard curves shipped with it.
 */
@Component(immediate = true, service = CurveStorageService.class)
public class CurveStorageImpl implements CurveStorageService {

    /**
     * Created once and only refilled through setAll, so listeners registered on the list stay
     * attached across activations.
     */
    private final ObservableList<IDeviationCurve> deviationCurves = FXCollections.observableArrayList();

    @Activate
    public void activate() {
        // a curve that cannot be read is left out
        deviationCurves.setAll(DeviationCurveUtils.getStandardCurves().stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
    }

    @Override
    public ObservableList<IDeviationCurve> getDeviationCurves() {
        // Returns the live list itself, not a copy.
        return deviationCurves;
    }
}
