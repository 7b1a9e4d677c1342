/*
 * Provides the settings panel for picking a virtual device file. It has a directory combo box,
 * whose first entry is the internal entry, and a device combo box that lists the .svdx files found
 * under the selected directory. The stored device, directory and comma-joined directory history
 * are read in activate and modified, and applied when getContent first builds the view.
 * getConnectionUri writes the current selection back through ConfigurationAdmin and returns it as
 * a URI string. Save writes the raw frames of the current data connection to a new file, and
 * delete removes the selected file, and both then relist the directory. getContent must run before
 * the button handlers, since they use the nodes and root it creates.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fxcomponents.AbstractNamedContent;
import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonDialogSaveDevice;
import com.prividex.fxcomponents.dialogs.SonDialogWarn;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.mbus.RawFrameProvider;
import com.prividex.virtualdevice.file.matcher.VirtualDeviceFactory;
import com.prividex.virtualdevice.file.matcher.VirtualDeviceWriter;
import com.prividex.virtualdevice.file.model.FrameSet;
import com.prividex.virtualdevice.file.model.Pdu;
import com.prividex.virtualdevice.file.model.SavedBy;
import com.prividex.virtualdevice.file.model.VirtualDevice;
import com.prividex.xmlfile.api.FileModel;
import com.prividex.xmlfile.api.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.stage.DirectoryChooser;
import javafx.util.StringConverter;

import org.apache.commons.io.FileUtils;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(configurationPid = "com.prividex.fuji.osgi.virtualdevice.settings.VirtualDeviceSettingsConfiguration", configurationPolicy = ConfigurationPolicy.OPTIONAL, immediate = true)
@Designate(ocd = VirtualDeviceSettingsConfiguration.class)
@TranslationKey("com/prividex/fuji/osgi/virtualdevice/settings/views/VirtualDeviceConfigurator.fxml")
public class VirtualDeviceSettingsConfigurator extends AbstractNamedContent implements ConnectionConfigurator {
	
	private static final Logger LOG = LoggerFactory.getLogger(VirtualDeviceSettingsConfigurator.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactoryService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	LocaleSupplier localeSupplier;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;

	@TranslationKey("Are you sure you want to permanently delete %s file?")
	private static final String KEY_CONFIRM_DELETE = "key.confirmdelete";
	
	
	/**
	 * The internal entry is stored in the directory combo under this value and shown as its
	 * translated text through the converter set in getContent.
	 */
	@TranslationKey("<Internal>")
	static final String DIRECTORY_INTERNAL = "internal";
	/**
	 * Cap on the number of directory combo entries, enforced by fifo; the internal entry counts
	 * toward it.
	 */
	private static final int MAX_NUMBER_OF_DIRECTORIES = 10;
	/**
	 * Application reset for which getVirtualDevice makes sure the written device holds a frame
	 * set.
	 */
	private static final Integer APP_RESET_DETECT = new Integer(0); 

	private Translator translator;
	
	@FXML
	private ComboBox<String> directoryCb;
	@FXML
	private ComboBox<String> deviceCb;
	@FXML
	Button browseButton;
	@FXML
	Button saveButton;
	@FXML
	Button deleteButton;
	/** root node */
	HBox root;
	
	/**
	 * Default user directory, built in activate from the base directory property plus "virtual
	 * devices"; it becomes the second entry of the directory combo.
	 */
	private String virtualDevicesDir;
	
	/** Files behind the device list entries, in the same order. */
	private List<File> deviceFiles = new ArrayList<File>();
	
	/**
	 * Values from the configuration; they reach the combo boxes only when getContent builds the
	 * view, so changes arriving after that don't update the selection.
	 */
	private String directory;
	private String directoryHistory;
	private String device;
	
	@TranslationKey("Browse Virtual Devices")
	private static final String BROWSE_VIRTUAL_DEVICE_TITLE = "key.browseVirtualDevice";
	

	public VirtualDeviceSettingsConfigurator() {
		super("Virtual Device", 10000,  "key.virtualdevicesettings");
	}

	@Override
	public DeviceGroup getDeviceGroup() {
		return VirtualDeviceGroup.getInstance();
	}
	
	/**
	 * Asks for confirmation, then deletes the file behind the selected device entry and relists
	 * the selected directory. A failed delete returns without relisting and without telling the
	 * user.
	 */
	@FXML
	private void onDelete(ActionEvent event) {
		
		if(deviceCb != null && deviceCb.getValue() != null &&  deviceCb.getValue() != "") {
			String message = String.format(translator.getString(KEY_CONFIRM_DELETE), deviceCb.getValue());
			SonDialogConfirm dlg = new SonDialogConfirm(
					new Image(SonDialogWarn.class.getResourceAsStream("/icons/warning_32x32.png")), message, root, translator.getCurrentBundle());
			SonTDialogResult res = dlg.showAndWait();
			// Only an explicit NO cancels; any other dialog result goes on to delete.
			if (SonTDialogResult.NO.equals(res)) {
				return;
			}
			int selectedIndex = deviceCb.getSelectionModel().getSelectedIndex();
			// The listing is recursive, so a name alone may sit in a subdirectory; deviceFiles
			// keeps the full paths in list order. For example, with a/x.svdx and y.svdx the list
			// is x.svdx, y.svdx, and index 1 gives the full path of y.svdx. Directory plus name is
			// used only when no valid index is selected.
			File fileToDelete = selectedIndex >= 0 && selectedIndex < deviceFiles.size()
					? deviceFiles.get(selectedIndex) : new File(directoryCb.getValue(), deviceCb.getValue());
			try {
				java.nio.file.Files.delete(fileToDelete.toPath());
				listFilesForDirectory(new File(directoryCb.getValue()));
			} catch (IOException e) {
				return;
			}
		}
	}
	
	/**
	 * Opens a directory chooser at the selected directory or, when the internal entry at index 0
	 * is selected, at the second entry if there is one. A chosen directory is added to the history
	 * through fifo, selected and listed.
	 */
	@FXML
	private void onBrowse(ActionEvent event) {
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle(translator.getString(BROWSE_VIRTUAL_DEVICE_TITLE));
		if(directoryCb.getSelectionModel().getSelectedIndex() == 0) {
			if(directoryCb.getItems().size() > 1) {
				File temp = new File(directoryCb.getItems().get(1));
				if(temp.isDirectory()) {
					chooser.setInitialDirectory(temp);
				}
			}
		} else {
			File temp = new File(directoryCb.getSelectionModel().getSelectedItem());
			if(temp.isDirectory()) {
				chooser.setInitialDirectory(temp);
			}
		}
		
		File selectedDirectory = chooser.showDialog(root.getScene().getWindow());
		if(selectedDirectory != null) {
			fifo(directoryCb.getItems(), selectedDirectory.getAbsolutePath());
			// If this changes the combo value, the listener set in getContent also lists the
			// directory, so it may be listed twice.
			directoryCb.getSelectionModel().select(selectedDirectory.getAbsolutePath());
			listFilesForDirectory(selectedDirectory);
		}
	}

	/**
	 * Asks for a target file in the selected directory and writes the device built by
	 * getVirtualDevice to it. It then relists the directory. A write error is logged and shown in
	 * an error alert, and the list is then not refreshed.
	 */
	@FXML
	private void onSave(ActionEvent event) {
		
		SonDialogSaveDevice saveDialog = new SonDialogSaveDevice(directoryCb.getValue(), root, translatorFactoryService);
		SonTDialogResult res = saveDialog.showAndWait();
		if (SonTDialogResult.CANCEL.equals(res)) {
			return;
		}

		// The raw cast lets the untyped FileModel be used as a Model of VirtualDevice.
		@SuppressWarnings("unchecked")
		Model<VirtualDevice> m = (Model) new FileModel("VirtualDevice", new VirtualDeviceFactory(),
				new VirtualDeviceWriter());
		
		try (OutputStream out = new FileOutputStream(saveDialog.getDeviceFile())) {
			m.output(out, getVirtualDevice("Superprog", "0.0.1"));
		} catch(Exception e) {
			LOG.error("Could not write virtual device file", e);
			Alert alert = new Alert(Alert.AlertType.ERROR, String.valueOf(e.getLocalizedMessage()));
			alert.initOwner(root.getScene().getWindow());
			alert.showAndWait();
			return;
		}
		listFilesForDirectory(new File(directoryCb.getValue()));
	}
	
	/**
	 * Gets the translator and derives virtualDevicesDir, creating the directory if missing; it
	 * then applies the configuration through modified. A failure to create the directory is only
	 * printed.
	 */
	@Activate
	public void activate(ComponentContext ctx, VirtualDeviceSettingsConfiguration properties) {
		LOG.info("Activated component " + ctx.getProperties().get("component.id"));
		translator = translatorFactoryService.getTranslator(VirtualDeviceSettingsConfigurator.class);
		
		// String concatenation turns an unset property into the text "null", so the path is never
		// null or empty here.
		virtualDevicesDir = ctx.getBundleContext().getProperty("prividex.superproc.user_base_dir") + File.separator + "virtual devices";
		if(!virtualDevicesDir.isEmpty() && virtualDevicesDir != null) {
			try {
				Files.createDirectories(new File(virtualDevicesDir).toPath());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		modified(properties);
	}
	
	/**
	 * Copies only the non-null properties, so a null value keeps the value set before.
	 */
	@Modified
	public void modified(VirtualDeviceSettingsConfiguration properties) {
		LOG.info("Modified VirtualDeviceSettingsConfiguration");
		if(properties != null) {
			if(properties.device() != null) {
				device = properties.device();
			}
			if(properties.directory() != null) {
				directory = properties.directory();
			}
			if(properties.directoryHistory() != null) {
				directoryHistory = properties.directoryHistory();
			}
		}
	}

	/**
	 * Builds the view once and caches it in root, so later calls return the same node. Loading the
	 * FXML injects the combo boxes and buttons that every later step uses.
	 */
	@Override
	public Node getContent() {
		if (root == null) {
			root = new HBox();
			FxUtils.loadFxml(this, "views/VirtualDeviceConfigurator.fxml", root, translator.getCurrentBundle());
			
			//Set initial directories
			directoryCb.getItems().addAll(new String[] { DIRECTORY_INTERNAL, virtualDevicesDir });
			// History entries are appended after the two fixed entries, and fifo skips duplicates.
			// For example, a history of "internal,/a,/b" yields internal, the default directory,
			// /a, /b.
			if(directoryHistory != null && !directoryHistory.isEmpty()) {
				List<String> dh = Arrays.asList(directoryHistory.split(","));
				for(String dir : dh) {
					fifo(directoryCb.getItems(), dir);
				}
			}

			// Maps the internal value to its translated text for display and back again, so the
			// combo value stays the untranslated key.
			directoryCb.setConverter(new StringConverter<String>() {
				public String toString(String object) {
					if(DIRECTORY_INTERNAL.equals(object)) {
						return translator.getString(object);
					}
					return object;
				}
				public String fromString(String string) {
					if(string.equals(translator.getString(DIRECTORY_INTERNAL))) {
						return DIRECTORY_INTERNAL;
					}
					return string;
				}
			});
			
			// Any other directory gets its .svdx files listed; selecting the internal entry or
			// clearing the value empties the device list.
			directoryCb.valueProperty().addListener((obs, oldVal, newVal) -> {
				if(!DIRECTORY_INTERNAL.equals(newVal) && newVal != null) {
					listFilesForDirectory(new File(newVal));
				} else {
					deviceCb.getItems().clear();
				}
			});
			
			
			// The listener is registered before this selection, so restoring a directory fills the
			// device list, and the stored device can then be selected by name.
			if(directory != null && !directory.isEmpty()) {
				directoryCb.getSelectionModel().select(directory);
			} else {
				directoryCb.getSelectionModel().selectFirst();
			}
			
			if(device != null && !device.isEmpty()) {
				deviceCb.getSelectionModel().select(device);
			} else {
				deviceCb.getSelectionModel().selectFirst();
			}
		}
		return root;
	}

	@Override
	public String getConnectionUri() {
		if (root != null && directoryCb != null && deviceCb != null) {
			saveConfig();
			return "virtualSettings://" + "device=" + getDevice() + ";directory=" + directoryCb.getValue();
		}
		return "virtualSettings://;device=;baudrate=;directory=";
	}
	
	/**
	 * Replaces the device list with the names of every .svdx file under the directory, searched
	 * recursively and sorted by file name only. deviceFiles gets the same order, so a selection
	 * index maps back to the full path. Equal names from different subdirectories appear as
	 * separate entries. The first entry is selected when there is one.
	 */
	private void listFilesForDirectory(final File directory) {
		deviceCb.getItems().clear();
		
        List<File> files = (List<File>) FileUtils.listFiles(directory, new String[] {"svdx"}, true);
        Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getName().compareTo(f2.getName());
			}
		});
        deviceFiles = files;
        deviceCb.getItems().addAll(files.stream().map(File::getName).collect(Collectors.toList()));
        if(deviceCb.getItems().size() > 0) {
        	deviceCb.getSelectionModel().selectFirst();
        }
	}
	
	/**
	 * The internal entry lists no files, so its device is the one set in the settings (Device File).
	 */
	private String getDevice() {
		return DIRECTORY_INTERNAL.equals(directoryCb.getValue()) ? device : deviceCb.getValue();
	}

	/**
	 * Writes the directory, the device (an empty string for null) and the comma-joined directory
	 * list to the component's configuration. A configuration that has no properties yet gets its
	 * bundle location cleared before the update. An IOException is only printed.
	 */
	private void saveConfig() {

		Dictionary<String, Object> props = new Hashtable<>();
		props.put("directory", directoryCb.getValue());
		String deviceProp = getDevice() == null ? "" : getDevice();
		props.put("device", deviceProp);
		// The joined list also holds the internal entry and the default directory; on reload fifo
		// skips them as duplicates of the fixed entries.
		props.put("directoryHistory", String.join(",", directoryCb.getItems()));

		try {
			Configuration config = configAdmin.getConfiguration("com.prividex.fuji.osgi.virtualdevice.settings.VirtualDeviceSettingsConfiguration", "?");
			boolean isUnconfigured = config.getProperties() == null;
			if (isUnconfigured) {
				config.setBundleLocation(null);
			}
			config.update(props);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends an item unless it is already present, then removes index 1 while the list exceeds
	 * the cap. This keeps index 0, the internal entry, and drops the oldest entry after it, which
	 * in the directory combo is first the default directory. For example, [internal, d1..d9] plus
	 * d10 gives 11 entries, and d1 is removed. The collection is rebuilt through clear and addAll.
	 */
	private static <T, C extends Collection<T>> void fifo(C c, T itemToAdd) {
		if(c.contains(itemToAdd)) {
			return;
		}
		final List<T> list = new ArrayList<T>(c);
		list.add(itemToAdd);
		while (list.size() > MAX_NUMBER_OF_DIRECTORIES)
			list.remove(1);
		c.clear();
		c.addAll(list);
	}
	
    /**
     * Builds a device from the raw frames of the current data connection when it is a
     * RawFrameProvider; otherwise the device has no frame sets. Each map entry becomes a frame set
     * for its application reset, with frames numbered from 0 in list order.
     */
    private VirtualDevice getVirtualDevice(final String swName, final String swVersion) {

        Map<Integer, List<byte[]>> rawFrames = new HashMap<Integer, List<byte[]>>();
        if (dataSrv.getMBusDataConnection() instanceof RawFrameProvider) {
            rawFrames = ((RawFrameProvider) dataSrv.getMBusDataConnection()).getRawFrameData();
        } 

        VirtualDevice virtualDevice = new VirtualDevice();
        SavedBy sb = new SavedBy();
        sb.setSwName(swName);
        sb.setSwVersion(swVersion);
        virtualDevice.setSavedBy(sb);
        
        for(Map.Entry<Integer, List<byte[]>> entry :rawFrames.entrySet()) {
            FrameSet frameSet = new FrameSet();
            frameSet.setApplicationReset(entry.getKey());
            int frameNumber = 0;
            for (byte[] bytes : entry.getValue()) {
                Pdu pdu = new Pdu();
                pdu.setValue(bytes);
                pdu.setFrameNumber(frameNumber++);
                frameSet.addFrame(pdu);
            }
            virtualDevice.addFrameSet(frameSet);
        }
        
        // If the device has frame sets but none for reset 0, the frames of the first set, in
        // HashMap iteration order, are added again as a reset 0 set. For example, {8: [f1, f2]}
        // gives a set 8 and a set 0, both holding f1 and f2.
        if (!rawFrames.containsKey(APP_RESET_DETECT) && virtualDevice.getFrameSets().size() > 0
                && virtualDevice.getFrameSets() != null) {
            FrameSet copyFrameSet = new FrameSet();
            // The same Pdu objects are shared by both sets and keep their frame numbers.
            for(Pdu p : virtualDevice.getFrameSets().get(0).getFrames()) {
                copyFrameSet.addFrame(p);
            }
            copyFrameSet.setApplicationReset(APP_RESET_DETECT);
            virtualDevice.addFrameSet(copyFrameSet);
        }
        return virtualDevice;
    }

}
