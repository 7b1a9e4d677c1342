/*
 * Tests the special liquids storage with a storage wired by SpecialLiquidsTestFiles and user.home
 * pointed at a temporary directory. One test checks the definitions present after activation and
 * their polynomial values. The other checks that three kinds of bad file are refused and leave the
 * loaded state untouched.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpecialLiquidStorageImplTest {

    @TempDir
    Path home;
    private String userHome;

    @BeforeEach
    void setUp() {
        // setProperty returns the previous value, which tearDown restores. Each test gets a fresh
        // directory for the storage's file.
        userHome = System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void tearDown() {
        System.setProperty("user.home", userHome);
    }

    @Test
    void loadsTheBundledLiquidsAtTheirConcentration() throws Exception {
        SpecialLiquidStorageImpl storage = SpecialLiquidsTestFiles.storage();

        assertEquals("2024-01-15", storage.getVersion());
        ILiquidDefinition glycol = storage.getLiquidDefinitions().stream()
                .filter(l -> l.getName().equals("PROPYLENE GLYCOL")).findFirst().orElseThrow();
        assertEquals(35, glycol.getDefaultMix());
        // A0 at 40 % is 999.84 + 0.9 * 40 = 1035.84.
        assertEquals(999.84 + 0.9 * 40, glycol.getDensity(40)[0], 1e-9);
        // -0.25 * 40 - 0.006 * 1600 gives -10 - 9.6 = -19.6. The looser tolerance allows for the
        // float concentration.
        assertEquals(-0.25 * 40 - 0.006 * 40 * 40, glycol.getMinimumTemperature(40f), 1e-4);
        assertTrue(storage.getLiquidDefinitions().stream().anyMatch(l -> l.getName().startsWith("WATER")));
    }

    @Test
    void refusesAMalformedFileAndKeepsTheLiquids() throws Exception {
        SpecialLiquidStorageImpl storage = SpecialLiquidsTestFiles.storage();
        List<ILiquidDefinition> before = List.copyOf(storage.getLiquidDefinitions());

        // Plain CSV is not Base64 of valid ciphertext, so decryption has to fail.
        byte[] notEncrypted = SpecialLiquidsTestFiles.csv("2030-01-01", "A", "B", "C", "D", "E").getBytes(StandardCharsets.UTF_8);
        // String.replace changes every match, so coefficient cells become x and the row fails with
        // a wrapped NumberFormatException.
        String badNumber = SpecialLiquidsTestFiles.csv("2030-01-01", "A", "B", "C", "D", "E").replace(",1,0.5,", ",1,x,");
        // Renaming the Date key leaves the file without a date row.
        String noDate = SpecialLiquidsTestFiles.csv("2030-01-01", "A", "B", "C", "D", "E").replace("Date,", "Version,");
        for (byte[] file : List.of(notEncrypted, SpecialLiquidsTestFiles.stx(badNumber), SpecialLiquidsTestFiles.stx(noDate))) {
            assertThrows(java.io.IOException.class, () -> storage.saveNewDefinitions(new ByteArrayInputStream(file)));
        }

        // The version is unchanged, and the list equals the earlier copy element by element.
        assertEquals("2024-01-15", storage.getVersion());
        assertEquals(before, storage.getLiquidDefinitions());
    }
}
