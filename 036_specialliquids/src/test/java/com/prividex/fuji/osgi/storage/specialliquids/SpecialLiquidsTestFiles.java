/*
 * Builds test files in the production layout and a storage without a component runtime. csv writes
 * the plain table, and stx encrypts it with the provider key and Base64-wraps it. storage sets the
 * storage's reference fields by reflection and activates it with a proxy ComponentContext.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.osgi.service.component.ComponentContext;

/**
 * Special liquids files and a storage wired as the component runtime wires it, for tests.
 */
public final class SpecialLiquidsTestFiles {

    private SpecialLiquidsTestFiles() {
    }

    /**
     * CSV text of a file with the given date and one liquid (mixable 10 to 50 %) per name.
     */
    public static String csv(String date, String... names) {
        // Date row first, then the title.
        StringBuilder csv = new StringBuilder("Date," + date + "\n");
        // The title has COLUMNS cells like a data row, so the parser skips it only because its
        // first cell is Name.
        csv.append("Name").append(",x".repeat(SpecialLiquidBean.COLUMNS - 1)).append('\n');
        for (int i = 0; i < names.length; i++) {
            // Eight plain cells: name, the index as product code and as fluid type, m3, mixable 1,
            // 10, 50 and default 20.
            csv.append(names[i]).append(',').append(i).append(',').append(i).append(",m3,1,10,50,20");
            // every polynomial: 1 + 0.5 c
            for (int p = 0; p < 2 + 3 * SpecialLiquidBean.COEFFICIENTS; p++) {
                // Two temperature blocks of 3 cells and 18 property blocks of 5 cells give 6 + 90
                // = 96 cells, so each row has 8 + 96 = 104, matching COLUMNS.
                int degree = p < 2 ? SpecialLiquidBean.TEMPERATURE_DEGREE : SpecialLiquidBean.CONCENTRATION_DEGREE;
                // ,1,0.5 plus degree - 2 zeros fills a block, for example ,1,0.5,0 for degree 3.
                csv.append(",1,0.5").append(",0".repeat(degree - 2));
            }
            csv.append('\n');
        }
        return csv.toString();
    }

    /**
     * The .stx file holding the CSV text.
     */
    public static byte[] stx(String csv) throws Exception {
        // A fixed IV makes the same CSV always encrypt to the same bytes.
        byte[] iv = new byte[16];
        iv[0] = 42;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new AESKeyProvider().getSpecialLiquidsDecryptionKey(), "AES"),
                new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(csv.getBytes(StandardCharsets.UTF_8));
        // The layout SpecialLiquidsInputStream reads: 16 IV bytes, then the ciphertext.
        byte[] file = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, file, 0, iv.length);
        System.arraycopy(encrypted, 0, file, iv.length, encrypted.length);
        // The MIME encoder breaks the output into lines, like a text file.
        return Base64.getMimeEncoder().encode(file);
    }

    /**
     * An activated storage; its file goes to the user.home directory.
     */
    public static SpecialLiquidStorageImpl storage() throws Exception {
        SpecialLiquidStorageImpl storage = new SpecialLiquidStorageImpl();
        // The names must match the storage's private fields; a renamed field fails here with
        // NoSuchFieldException.
        inject(storage, "specialLiquidsResourceProvider", new SpecialLiquidsResourceProvider());
        inject(storage, "specialLiquidsFileProvider", new SpecialLiquidsFileProvider());
        inject(storage, "aesKeyProvider", new AESKeyProvider());
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put("component.id", 1L);
        // Every ComponentContext method answers with the properties table, whose only entry is
        // component.id. A method whose return type cannot take a Hashtable would fail with
        // ClassCastException.
        storage.activate((ComponentContext) Proxy.newProxyInstance(SpecialLiquidsTestFiles.class.getClassLoader(),
                new Class<?>[] {ComponentContext.class}, (proxy, method, args) -> properties));
        return storage;
    }

    public static void inject(Object target, String fieldName, Object value) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared by the target's own class, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }
}
