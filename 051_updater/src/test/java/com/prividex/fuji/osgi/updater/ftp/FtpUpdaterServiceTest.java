/*
 * Runs the update check and download against an FTP server started in the test on a free local
 * port, whose file system holds an update list and one liquids package. setUp joins the components
 * by hand: the liquids updater gets a test storage, the FTP service is activated with a
 * configuration naming the server, the updater goes into the service's private provider list, and
 * the update service delegates to the FTP service. Each test asks the update service for its items
 * and updates them, then checks the storage, the statuses, or the dialog's layout and mouse
 * handling. user.home points at a temporary folder throughout and is restored afterwards.
 */
package com.prividex.fuji.osgi.updater.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.storage.software.SoftwareStorageImpl;
import com.prividex.fuji.osgi.storage.specialliquids.SpecialLiquidStorageImpl;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.storage.specialliquids.SpecialLiquidsTestFiles;
import com.prividex.fuji.osgi.updater.api.UpdateDialog;
import com.prividex.fuji.osgi.updater.api.UpdateServiceImpl;
import com.prividex.fuji.osgi.updater.api.UpdaterProvider;
import com.prividex.fuji.osgi.updater.configuration.UpdateConfiguration;
import com.prividex.fuji.osgi.updater.ftp.providers.SoftwareFTPUpdateService;
import com.prividex.fuji.osgi.updater.ftp.providers.SpecialLiquidsLiquidsFTPUpdateService;
import com.prividex.osgi.appdef.superprog.DefaultSuperprogAppDefinition;
import com.prividex.osgi.appdef.superprog.SuperProgInformation;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.dialogs.SonDialogSoftwareUpdateAll;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * "Check for updates" against an update server on this machine.
 */
class FtpUpdaterServiceTest {

    /**
     * Fresh for each test; setUp makes it the user's home, so whatever reads user.home during a
     * test sees this folder and not the real one.
     */
    @TempDir
    Path home;
    /**
     * The user.home value from before setUp, as setProperty returned it, put back by tearDown.
     */
    private String userHome;
    private FakeFtpServer server;
    /**
     * Kept so a test can change the server's files while the server runs, as the missing-package
     * test does.
     */
    private UnixFakeFileSystem files;
    private SpecialLiquidStorageImpl liquidsStorage;
    private UpdateServiceImpl updateService;
    /**
     * The FTP service's own list, not a copy, so a provider a test adds to it takes part in the
     * next item listing.
     */
    private List<FtpUpdaterProvider> providers;

    @BeforeEach
    void setUp() throws Exception {
        userHome = System.setProperty("user.home", home.toString());

        files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/srv"));
        // Two sections with CRLF line ends, each naming a latest version and a package file; the
        // liquids package name is the file added next, found relative to the account's home folder
        // /srv.
        files.add(new FileEntry("/srv/update.ini", "[Superprog]\r\nLatestSWVersion=9.9\r\nLatestSWPackage=setup.exe\r\n"
                + "[SpecialLiquids]\r\nLatestSWVersion=2030-06-01\r\nLatestSWPackage=liquids-2030-06-01.stx\r\n"));
        FileEntry liquids = new FileEntry("/srv/liquids-2030-06-01.stx");
        // The package content is built by the shared test helper from a CSV list of five liquids,
        // BRINE among them, which the download test looks for afterwards.
        liquids.setContents(SpecialLiquidsTestFiles.stx(
                SpecialLiquidsTestFiles.csv("2030-06-01", "WATER", "BRINE", "OIL", "SYRUP", "MILK")));
        files.add(liquids);
        server = new FakeFtpServer();
        // Port 0 lets the server take any free port; getServerControlPort, read after start, gives
        // the one it took.
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("updater", "secret", "/srv"));
        server.setFileSystem(files);
        server.start();

        // the components, joined as the component runtime joins them
        liquidsStorage = SpecialLiquidsTestFiles.storage();
        SpecialLiquidsLiquidsFTPUpdateService liquidsUpdater = new SpecialLiquidsLiquidsFTPUpdateService();
        // The storage goes into the updater's field by reflection, as the component runtime would
        // bind it.
        SpecialLiquidsTestFiles.inject(liquidsUpdater, "liquidsStorage", liquidsStorage);
        FtpUpdaterService ftpUpdater = new FtpUpdaterService();
        // Activated before any provider is added; the configuration points it at the started
        // server and gives the account set up above.
        ftpUpdater.activate(configuration("localhost:" + server.getServerControlPort()));
        // ftpProviders is private, so the live list is fetched by reflection; the unchecked cast
        // relies on it holding FtpUpdaterProvider entries.
        Field providerList = FtpUpdaterService.class.getDeclaredField("ftpProviders");
        providerList.setAccessible(true);
        providers = (List<FtpUpdaterProvider>) providerList.get(ftpUpdater);
        providers.add(liquidsUpdater);
        updateService = new UpdateServiceImpl();
        updateService.setUpdateProvider(ftpUpdater);
    }

    @AfterEach
    void tearDown() {
        server.stop();
        System.setProperty("user.home", userHome);
    }

    @Test
    void listsTheOfferedItemAndDownloadsIt() throws Exception {
        Set<UpdaterProvider.UpdateItemSpecification> items = updateService.getUpdatableItems();

        // Only the liquids updater is registered here, so the listing holds exactly one item; its
        // current version comes from the test storage and its latest from the server's list.
        assertEquals(1, items.size());
        UpdaterProvider.UpdateItemSpecification item = items.iterator().next();
        assertEquals("key.specialliquids", item.getNameKey());
        assertEquals("2024-01-15", item.getCurrentVersion().version());
        assertEquals("2030-06-01", item.getLatestVersion().version());
        assertEquals(UpdaterProvider.ItemStatus.UPDATE_AVAILABLE, item.getStatus());

        Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus> result = updateService.update(items);

        assertEquals(UpdaterProvider.ItemStatus.UPDATE_SUCCESS, result.get(item));
        assertEquals("2030-06-01", liquidsStorage.getVersion());
        assertTrue(liquidsStorage.getLiquidDefinitions().stream().anyMatch(l -> l.getName().equals("BRINE")));
        // The update changes the status of the very item object passed in, which now matches the
        // storage's new version.
        assertEquals(UpdaterProvider.ItemStatus.NO_UPDATES, item.getStatus());
    }

    @Test
    void aPackageMissingOnTheServerFailsTheUpdate() throws Exception {
        Set<UpdaterProvider.UpdateItemSpecification> items = updateService.getUpdatableItems();
        // Deleted after listing, so the item still reports an update while the package it names is
        // gone by download time.
        files.delete("/srv/liquids-2030-06-01.stx");

        Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus> result = updateService.update(items);

        assertEquals(UpdaterProvider.ItemStatus.UPDATE_FAILED, result.values().iterator().next());
        // A failed download leaves the storage at its old version.
        assertEquals("2024-01-15", liquidsStorage.getVersion());
    }

    /** The program's version and build time as the build wrote them, and the server's newer version. */
    @Test
    void theProgramKnowsItsBuildAndSeesTheOfferedVersionAsNewer() throws Exception {
        // The information component is activated with the default app definition before the
        // software updater is asked for its current version, which the assertions below expect to
        // come from the build.
        SuperProgInformation info = new SuperProgInformation();
        SpecialLiquidsTestFiles.inject(info, "appDef", new DefaultSuperprogAppDefinition());
        info.activate(null);
        SoftwareFTPUpdateService softwareUpdater = new SoftwareFTPUpdateService();
        SpecialLiquidsTestFiles.inject(softwareUpdater, "softwareStorage", new SoftwareStorageImpl());
        // Added to the same live list, so the next listing holds both the liquids item and the
        // software item; the filter picks the software one by its key.
        providers.add(softwareUpdater);

        UpdaterProvider.Version current = softwareUpdater.getCurrentVersion();
        assertEquals("1.0.0", current.version());
        assertTrue(current.buildTime().isBefore(Instant.now()));
        UpdaterProvider.UpdateItemSpecification software = updateService.getUpdatableItems().stream()
                .filter(i -> i.getNameKey().equals("key.software")).findFirst().orElseThrow();
        assertEquals("9.9", software.getLatestVersion().version());
        assertEquals(UpdaterProvider.ItemStatus.UPDATE_AVAILABLE, software.getStatus());
    }

    @Test
    void theDialogShowsTheItemsOneUnderAnotherToTickAndDownloadWithTheMouse() throws Exception {
        // Starts the JavaFX toolkit; all dialog work then runs on its thread through onFx while
        // the test thread waits.
        FxToolkit.start();
        Set<UpdaterProvider.UpdateItemSpecification> items = updateService.getUpdatableItems();
        TranslatorFactoryService translators = DeviceScreens.keyTranslators();
        // Every call on this StageService answers an empty list.
        StageService stages = (StageService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {StageService.class},
                (p, m, a) -> List.of());
        SonDialogSoftwareUpdateAll<?> dialog = FxToolkit.onFx(() -> {
            SonDialogSoftwareUpdateAll<?> d = new UpdateDialog(updateService, translators).createUpdateDialog(null, translators, stages, (Set) items);
            d.show();
            return d;
        });

        Node tick = FxToolkit.onFx(() -> {
            // the tick box, then the current and the latest version
            List<Node> controls = new ArrayList<>(List.of(dialog.getScene().getRoot().lookup(".check-box")));
            controls.addAll(dialog.getScene().getRoot().lookupAll(".text-field"));
            assertEquals(3, controls.size());
            double bottom = 0;
            for (Node control : controls) {
                Bounds bounds = control.localToScene(control.getBoundsInLocal());
                assertTrue(bounds.getMinY() >= bottom, control + " overlaps the control above it");
                bottom = bounds.getMaxY();
            }
            assertTrue(bottom <= dialog.getScene().getHeight(), "the dialog cuts off its items");
            // JavaFX's Robot must be made and used on the FX thread, so the click is sent from
            // inside the onFx job; the click itself is handled only after this job returns.
            click(controls.get(0));
            return controls.get(0);
        });
        // Polls up to 50 times 100 ms, five seconds in all, for the tick to arrive.
        for (int i = 0; i < 50 && !FxToolkit.onFx(() -> ((CheckBox) tick).isSelected()); i++) {
            Thread.sleep(100);
        }
        assertTrue(FxToolkit.onFx(() -> ((CheckBox) tick).isSelected()), "the mouse does not tick the item");
        FxToolkit.onFx(() -> click(dialog.getScene().getRoot().lookup("#btnDownload")));
        // The click does not wait for the download's end, so the storage version is polled up to
        // 100 times 100 ms, ten seconds in all.
        for (int i = 0; i < 100 && !"2030-06-01".equals(liquidsStorage.getVersion()); i++) {
            Thread.sleep(100);
        }
        assertEquals("2030-06-01", liquidsStorage.getVersion());
        FxToolkit.onFx(() -> {
            dialog.getStage().close();
            return null;
        });
    }

    /** A mouse click in the middle of the node, on the screen. */
    private static Object click(Node node) {
        // Screen coordinates, because Robot moves the real pointer, so the node must be showing;
        // the null return lets the method serve as the body of an onFx job.
        Bounds bounds = node.localToScreen(node.getBoundsInLocal());
        Robot robot = new Robot();
        robot.mouseMove(bounds.getCenterX(), bounds.getCenterY());
        robot.mouseClick(MouseButton.PRIMARY);
        return null;
    }

    /**
     * UpdateConfiguration is an annotation type implemented as an anonymous class, so
     * annotationType must be given as well; the values ask for update checks, with the last check
     * at 0 and seven days between checks.
     */
    private static UpdateConfiguration configuration(String hostName) {
        return new UpdateConfiguration() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return UpdateConfiguration.class;
            }

            @Override
            public boolean checkForUpdates() {
                return true;
            }

            @Override
            public long lastCheckInMillis() {
                return 0;
            }

            @Override
            public int daysBetweenChecks() {
                return 7;
            }

            @Override
            public String hostName() {
                return hostName;
            }

            @Override
            public String userName() {
                return "updater";
            }

            @Override
            public String password() {
                return "secret";
            }
        };
    }
}
