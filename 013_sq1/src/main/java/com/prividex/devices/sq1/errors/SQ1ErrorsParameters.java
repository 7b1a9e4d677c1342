/*
 * Shows a meter's error state as an OSGi component that is itself a JavaFX pane: a rule-driven
 * error list, a notification button and a log table of up to ten recorded errors. Activation loads
 * the FXML, whose initialize callback registers with the data connection, builds the rule
 * components on the FX thread and binds the first error timestamp. Whenever that bound timestamp
 * becomes non-empty, the whole log grid is rebuilt from three parallel sets of timestamp,
 * error-number and volume records. The rule list and its key set are static, so every instance
 * shares them.
 */
package com.prividex.devices.sq1.errors;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.util.WarningRulesUtilty;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedLong;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.LocalizedFormatters;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.prog000.device.errors.ErrorsContent;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.sq1.SQ1ErrorCode;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1BatteryLow;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1EndOfLife;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ErrorLast60Days;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Fraud;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Leakage;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1PipeBreak;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Qmax;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1Radio;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ReverseFlow;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1SystemError;
import com.prividex.tasks.sq1.warnings.WarningRuleSuperaqua1ZeroFlow;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(name = "SQ1ErrorsParameters", immediate = true)
@TranslationKey("com/prividex/devices/sq1/errors/views/SQ1ErrorsParameters.fxml")
public class SQ1ErrorsParameters extends AnchorPane implements ErrorsContent {

	/**
	 * Key returned by getName; it is shown raw until a translator exists.
	 */
	private static final @TranslationKey("NO Errors Parameters") String NO_ERRORS_PARAMETERS = "key.noerrorsParameters";

	protected static final Logger LOG = LoggerFactory.getLogger(SQ1ErrorsParameters.class);

	TranslatorFactoryService translatorFactory;

	private Translator translator;
    private Translator wrnTranslator;

	@FXML
	SonErrorsListComponent errorsComponent;

	@FXML
	@BoundMBusRecord("ErrorFlags-0-0-0-0")
	private QuantifiedLong qtDetailedErrors;

	@FXML
	@BoundMBusRecord("Status-0-0-0-0")
	private QuantifiedInteger qtStatus;

	@FXML
    private NotificationButton nbErrorInfo;

	@FXML
	private VBox fxerrorlogbox;

	private StringProperty firstTimestampString = new SimpleStringProperty("");

	private GridPane errorLogGrid;

	/**
	 * The static block casts every entry to WarningRuleOneBitComparison, so any added rule must be
	 * one, or class loading fails with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	static List<MbusRecordRule<? extends TaskAlert>> rulesList = Stream.of(
	        new WarningRuleSuperaqua1EndOfLife(),
	        new WarningRuleSuperaqua1Fraud(),
	        new WarningRuleSuperaqua1Leakage(),
	        new WarningRuleSuperaqua1PipeBreak(),
	        new WarningRuleSuperaqua1Qmax(),
	        new WarningRuleSuperaqua1ReverseFlow(),
	        new WarningRuleSuperaqua1SystemError(),
	        new WarningRuleSuperaqua1BatteryLow(),
	        new WarningRuleSuperaqua1Radio(),
	        new WarningRuleSuperaqua1ZeroFlow(),
	        new WarningRuleSuperaqua1ErrorLast60Days()).collect(Collectors.toList());

	/**
	 * String forms of every M-Bus key the rules read; used both to fetch the records passed to the
	 * error components and to register for their updates.
	 */
	static Set<String> rulesListKeys = new HashSet<>();

	static {
		Set<String> rulesListKeys = SQ1ErrorsParameters.rulesListKeys;
		for (MbusRecordRule<? extends TaskAlert> r : rulesList) {

			WarningRuleOneBitComparison oneBitRule = (WarningRuleOneBitComparison) r;

			for (IMbusKey k : oneBitRule.getRuleMbusKeys()) {
				rulesListKeys.add(k.toString());
			}
		}
	}

	/**
	 * A static mandatory reference, so the connection is present before activate runs and stays
	 * fixed for the component's life.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SQ1DataConnection myConn;

	@Activate
	public void activate(ComponentContext ctx) {
		LOG.info("Activated component " + ctx.getProperties().get("component.id"));

		if (translator == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			translator = translatorFactory.getTranslator(SQ1ErrorsParameters.class);
		}

        // Texts for error codes in the log come from the system-error rule's bundle, not from this
        // pane's own bundle.
        wrnTranslator = translatorFactory.getTranslator(WarningRuleSuperaqua1SystemError.class);

		// The @FXML fields are filled only by this load, so nothing may use them earlier.
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {
		LOG.debug("Initialize " + this);
		if (translator == null) {
			translatorFactory = FxUtils.getTranslatorService(this);
			translator = translatorFactory.getTranslator(SQ1ErrorsParameters.class);
		}

		// Registers this pane before the error components and the timestamp binding start reading
		// records through the connection.
		myConn.register(this);
		initializeErrorComponents();

		bindProperties();
	}

	private void initializeErrorComponents() {
		// Deferred to the FX application thread because it configures live controls.
		Platform.runLater(() -> {
			nbErrorInfo.setAutoShow(false);
			nbErrorInfo.setUserRemovable(false);

			// Seeds the list with the current records for the rule keys; callUpdate below
			// refreshes it afterwards.
			errorsComponent.initialize(myConn.getRecords(rulesListKeys).values(), rulesList, translatorFactory);
			errorsComponent.enableGenericMode(true);

			// callUpdate re-reads the rule records and passes the same collection to both the list
			// and the notification button, so the two stay consistent.
			new WarningRulesUtilty(myConn) {
				@Override
				public void callUpdate() {
					Collection<IMbusRecord> localRecords = myConn.getRecords(rulesListKeys).values();
					errorsComponent.updateErrorItems(localRecords, true);
					nbErrorInfo.updateErrorItems(localRecords, rulesList, translatorFactory);
				}
			}.register(rulesListKeys, this);
		});
	}

	private void bindProperties() {

		LOG.info("Bind properties");
		try {

			// Only the first timestamp slot is bound; a change there triggers a rebuild of all
			// slots, not just the first.
			myConn.bindProperty(firstTimestampString, this, Arrays.asList(ERROR_TIMESTAMP_KEYS[0]));

			firstTimestampString.addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // The property starts as an empty string, so the log is built only after a
                    // real value arrives.
                    if (newValue != null && !newValue.equals(""))
                        generateErrorLog();
				}
			});
		} catch (IllegalAccessException e) {
			// If binding fails, the listener is never attached and the log is never generated.
			e.printStackTrace();
		}
	}

	/**
	 * The three key arrays are parallel: index n of each describes the same logged error, for n
	 * from 0 to 9.
	 */
	private static final String[] ERROR_TIMESTAMP_KEYS = { "DateAndTime-0-12-0-0", "DateAndTime-0-12-1-0",
			"DateAndTime-0-12-2-0", "DateAndTime-0-12-3-0", "DateAndTime-0-12-4-0", "DateAndTime-0-12-5-0",
			"DateAndTime-0-12-6-0", "DateAndTime-0-12-7-0", "DateAndTime-0-12-8-0", "DateAndTime-0-12-9-0"

	};

	private static final String[] ERROR_NUMBER_KEYS = { "DeviceSpecificValue30-0-13-0-0",
			"DeviceSpecificValue30-0-13-1-0", "DeviceSpecificValue30-0-13-2-0", "DeviceSpecificValue30-0-13-3-0",
			"DeviceSpecificValue30-0-13-4-0", "DeviceSpecificValue30-0-13-5-0", "DeviceSpecificValue30-0-13-6-0",
			"DeviceSpecificValue30-0-13-7-0", "DeviceSpecificValue30-0-13-8-0", "DeviceSpecificValue30-0-13-9-0"

	};

	private static final String[] ERROR_VOLUME_KEYS = { "Volume-0-14-0-0", "Volume-0-14-1-0", "Volume-0-14-2-0",
			"Volume-0-14-3-0", "Volume-0-14-4-0", "Volume-0-14-5-0", "Volume-0-14-6-0", "Volume-0-14-7-0",
			"Volume-0-14-8-0", "Volume-0-14-9-0"

	};

	/**
	 * Slots whose timestamp is not later than this date count as empty.
	 */
	private String DEFAULT_DATE = "2000-01-01T12:00";

	/**
	 * Each error uses two grid rows: an even row holds the timestamp spanning two rows in column 0
	 * and the error text in column 1, and the following odd row holds the volume in column 1; slot
	 * = row / 2.
	 */
	private void generateErrorLog() {
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		int numCols = 2;
		for (int i = 0; i < numCols; i++) {
			ColumnConstraints colConst = new ColumnConstraints();
			colConst.setPercentWidth(50);
			// set column constraints to gridpane
			grid.getColumnConstraints().add(colConst);
		}
		// Reads the first getErrorNumber() slots, so filled slots are taken to start at index 0.
		// The count is recomputed on every iteration; for example, 3 errors give 6 rows, with rows
		// 4 and 5 showing slot 2.
		for (int i = 0; i < getErrorNumber()*2; i++) {
			RowConstraints rowConst = new RowConstraints();
			// Evaluates left to right as (100.0 / n) * 2; for example, n = 4 gives 50 percent per
			// row.
			rowConst.setPercentHeight(100.0 / getErrorNumber()*2);
			// set row constraints to gridpane
			grid.getRowConstraints().add(rowConst);
			if(i%2 == 0){
				MbusDateTime errorTimeStamp = myConn.getRecord(ERROR_TIMESTAMP_KEYS[i/2]).getValueAsDateTime();
				// Converts the device time to the system time zone before applying the localized
				// formatter.
				ZonedDateTime zd = ZonedDateTime.ofInstant(errorTimeStamp.toInstant(), ZoneId.systemDefault());
				String formattedDateTime = LocalizedFormatters.getDateTimeFormatter().format(zd);
				Label timestamp = new Label(formattedDateTime);
				timestamp.setPadding(new Insets(0,0,0,5));
				Label errorNumber = new Label(getErrorCode(myConn.getRecord(ERROR_NUMBER_KEYS[i/2]).getValueAsInteger()));
				errorNumber.setPadding(new Insets(0,0,0,5));
				grid.add(timestamp, 0, i,  1 , 2 );
				grid.add(errorNumber, 1, i );
			}
			else {
				// The value text and its unit are joined with a space.
				Label volume = new Label(myConn.getRecord(ERROR_VOLUME_KEYS[i/2]).getValueAsString() + " " + myConn.getRecord(ERROR_VOLUME_KEYS[i/2]).getUnit());
				volume.setPadding(new Insets(0,0,5,5));
				grid.add(volume, 1, i );
			}
		}
		// Removing the old grid before adding the new one keeps only one log in the box; on the
		// first run errorLogGrid is null and nothing is removed.
		fxerrorlogbox.getChildren().remove(errorLogGrid);
		errorLogGrid = grid;
		fxerrorlogbox.getChildren().add(grid);
	}

	/**
	 * Counts slots whose timestamp is later than DEFAULT_DATE; every timestamp key must resolve to
	 * a record, otherwise this throws NullPointerException.
	 */
	private int getErrorNumber() {
		int res = 0;
		for (String key : ERROR_TIMESTAMP_KEYS) {
			IMbusRecord r = myConn.getRecord(key);
			if (r.getValueAsDateTime().after(new MbusDateTime(DEFAULT_DATE))) {
				res++;
			}
		}
		return res;
	}

	private String getErrorCode(int code) {
	    String res = "";
	    // Stored numbers are one-based, so a stored 3 maps to fromIntegerValue(2); a code with no
	    // enum value yields an empty string.
	    SQ1ErrorCode err = SQ1ErrorCode.fromIntegerValue(code - 1);
	    if (err != null) {
	        res = wrnTranslator.getString(err);
        }
        return res;
    }
	
	@Override
	public String getName() {
		if (translator != null)
			return translator.getString(NO_ERRORS_PARAMETERS);
		else
			return NO_ERRORS_PARAMETERS;
	}

	@Override
	public Node getContent() {
		// The pane itself is the displayed content.
		return this;
	}

	@Override
	public int getWeight() {
		return 10;
	}

}
