/*
 * Checks that the concentration spinner on the special liquids screen is clamped to the upper mix
 * limit of a liquid set in the model before the screen content is built. It builds a real model on
 * test storage files and stubs the service and license with handlers that return null. It then
 * injects everything into the screen and reads the spinner value on the FX thread.
 */
package com.prividex.fuji.osgi.ui.liquids;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fuji.osgi.liquids.api.SpecialLiquidsModelImpl;
import com.prividex.fuji.osgi.liquids.api.SpecialLiquidsService;
import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;
import com.prividex.fuji.osgi.storage.specialliquids.SpecialLiquidStorageImpl;
import com.prividex.fuji.osgi.storage.specialliquids.SpecialLiquidsTestFiles;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.superprog.license.SuperProgLicense;

import java.nio.file.Path;

import javafx.scene.Parent;
import javafx.scene.control.Spinner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The special liquids screen keeps the concentration within the selected liquid's mix limits.
 */
class LiquidsScreenTest {

	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.start();
	}

	/** Propylene glycol is already chosen when the screen opens; the user steps the concentration up. */
	@Test
	@SuppressWarnings("unchecked")
	void concentrationStopsAtTheUpperLimitOfTheLiquidChosenBeforeTheScreenOpened(@TempDir Path home) throws Exception {
		// setProperty returns the previous home, which the finally block restores so later tests
		// in this JVM see it again. The temporary directory keeps anything written under user.home
		// out of the real home.
		String userHome = System.setProperty("user.home", home.toString());
		try {
			SpecialLiquidStorageImpl storage = SpecialLiquidsTestFiles.storage();
			SpecialLiquidsModelImpl model = new SpecialLiquidsModelImpl();
			VirtualDevices.set(model, "specialLiquidsStorage", storage);
			VirtualDevices.set(model, "specialLiquidsService", VirtualDevices.service(SpecialLiquidsService.class, (p, m, a) -> null));
			model.activate();
			ILiquidDefinition glycol = storage.getLiquidDefinitions().stream()
					.filter(l -> l.getName().equals("PROPYLENE GLYCOL")).findFirst().orElseThrow();
			LiquidsScreen screen = new LiquidsScreen();
			VirtualDevices.set(screen, "translatorFactory", DeviceScreens.keyTranslators());
			VirtualDevices.set(screen, "license", VirtualDevices.service(SuperProgLicense.class, (p, m, a) -> null));
			VirtualDevices.set(screen, "specialLiquidsModel", model);

			int shown = FxToolkit.onFx(() -> {
				// The liquid is set before getContent, so the screen has to pick up a choice made
				// before its content existed.
				model.liquidDefinition().set(glycol);
				Spinner<Integer> spinner = (Spinner<Integer>) ((Parent) screen.getContent()).lookup("#spinnerDilution");
				// A hundred steps go well past the limit, so the value equals the limit only if
				// the spinner clamps it.
				spinner.increment(100);
				return spinner.getValue();
			});
			assertEquals(glycol.getMixUpperLimit(), shown);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
