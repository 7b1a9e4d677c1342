/*
 * Builds a LoRa status panel from an FXML layout, pairing QuantifiedText value fields for platform
 * state, join status, uplink status, last datarate and last TX power with text labels. The
 * constructors funnel into the three-argument one. That constructor picks a translator from the
 * given factory or, failing that, from an OSGi lookup through FxUtils, then loads the chosen
 * layout with the translator's bundle when there is one. During loading, initialize writes the
 * label texts. It also links the label and grid row of TX power, datarate and platform state to
 * their value field's visibility, so hiding a field also hides its label and collapses its row to
 * zero height.
 */
package com.prividex.fxcomponents.lora.status;

import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.lora.parameters.LoraModuleParameters;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

@TranslationKey(value = LoraModuleStatus.FxmlRelativeFileName)
public class LoraModuleStatus extends VBox implements LoraStatus {

	/***********************************************************************************************************************/

	public static final String FxmlRelativeFileName = "com/prividex/fxcomponents/lora/views/LoraModuleStatus.fxml";
	/**
	 * Alternate layout path for the three-argument constructor; the null checks on lbPlatformState
	 * and on row constraints let a layout leave those elements out.
	 */
	public static final String FxmlRelativeFileNameLowHeight = "com/prividex/fxcomponents/lora/views/LoraModuleStatusLowHeight.fxml";
	public static final String FxmlFileName = "/".concat(LoraModuleStatus.FxmlRelativeFileName);

	/**********************************************Keys for translation**************************************************************/
	@TranslationKey(value = "Status")
	private static final String KEY_STATUS = "key.status";
	/**
	 * setLabels looks up each key below; the annotation value is the default text, and with no
	 * translator the key itself becomes the label, e.g. key.lora_join_status.
	 */
	@TranslationKey(value = "Platform State")
	private static final String KEY_LORA_PLATFORM_STATE = "key.lora_platfrom_state";
	@TranslationKey(value = "Last TX Power")
	private static final String KEY_LORA_LAST_TX_STATUS = "key.lora_last_tx_status";
	@TranslationKey(value = "Last Datarate Status")
	private static final String KEY_LORA_LAST_DATARATE_STATUS = "key.lora_last_datarate_status";
	@TranslationKey(value = "Join Status")
	private static final String KEY_LORA_JOIN_STATUS = "key.lora_join_status";
	@TranslationKey(value = "Uplink Status")
	private static final String KEY_LORA_UPLINK_STATUS = "key.lora_uplink_status";

	/**********************************************NodeVariables**************************************************************/
	// Fields
	@FXML
	private QuantifiedText qtPlatformState;
	/**
	 * May be absent from the loaded layout; initialize and setLoraWanPlatofrmStateLabel check it
	 * for null before use.
	 */
	@FXML
	private Label lbPlatformState;
	@FXML
	private RowConstraints rowPlatformState;

	@FXML
	private QuantifiedText qtJoinStatus;
	@FXML
	private Label lbJoinStatus;
	@FXML
	private RowConstraints rowJoinStatus;

	@FXML
	private QuantifiedText qtLastDatarateStatus;
	@FXML
	private Label lbLastDatarateStatus;
	/**
	 * Its max height is tied by maxValueOrZeroBinding to the datarate field's visibility; a null
	 * row is skipped there.
	 */
	@FXML
	private RowConstraints rowLastDatarateStatue;

	@FXML
	private QuantifiedText qtLastTxPowerStatus;
	@FXML
	private Label lbLastTxPowerStatus;
	@FXML
	private RowConstraints rowLastTxPowerStatus;

	@FXML
	private QuantifiedText qtUplinkStatus;
	@FXML
	private Label lbUplinkStatus;
	@FXML
	private RowConstraints rowUplinkStatus;

	/**
	 * setLabels titles it with key.status or its translation.
	 */
	@FXML
	private GroupBox gbStatus;

	/****************************************Other Variables******************************************************************/
	// Fields
	private Translator translator;

	/**********************************************Constructor**************************************************************/
	public LoraModuleStatus() {
		// check if component is running in a OSGI container and we can use the
		// translator service
		this(null);
	}

	/**
	 * Loads the default layout; a null factory falls through to the OSGi lookup in the next
	 * constructor.
	 */
	public LoraModuleStatus(final TranslatorFactoryService translatorFactory) {
		this(translatorFactory, FxmlRelativeFileName);
	}

	/**
	 * Resolves the translator before loading, because initialize runs during loading and reads it
	 * through setLabels; fxmlFileName picks the layout, for example FxmlRelativeFileNameLowHeight.
	 */
	public LoraModuleStatus(final TranslatorFactoryService translatorFactory, String fxmlFileName) {
		// if OSGI service is found get the translator from the factory
		if (translatorFactory != null) {
			this.translator =  translatorFactory.getTranslator(LoraModuleParameters.class);
		}
		else
		{
			// Reached only without a factory; if this lookup also finds nothing, the layout loads
			// without a bundle and the labels show raw keys.
			final TranslatorFactoryService translatorFactoryLocal = FxUtils.getTranslatorService(this);
			if (translatorFactoryLocal != null) {
				this.translator = translatorFactoryLocal.getTranslator(LoraModuleParameters.class);
			}
		}

		// Load the FXML file with or without translator
		if (this.translator != null)
			FxUtils.loadFxml(this, fxmlFileName, LoraModuleParameters.class, this, this.translator.getCurrentBundle());
		else
			FxUtils.loadFxml(this, fxmlFileName, LoraModuleParameters.class);
	}

	// The FXML element which is called when the FXML object is created
	@FXML
	public void initialize() {
		this.setLabels();
		// The value field's visible property drives its label. Both visible and managed are bound,
		// so a hidden label also stops taking layout space. Calling setVisible on the label
		// directly now throws, because the property is bound.
		final BooleanProperty lastTxPowerStatusVisible = this.getLastTxPowerStatus().visibleProperty();
		this.lbLastTxPowerStatus.visibleProperty().bind(lastTxPowerStatusVisible);
		this.lbLastTxPowerStatus.managedProperty().bind(lastTxPowerStatusVisible);
		// Collapses the TX power grid row to zero height while the field is hidden.
		this.maxValueOrZeroBinding(rowLastTxPowerStatus, lastTxPowerStatusVisible);

		final BooleanProperty lastDataRateStatusVisible = this.getLastDataRateStatus().visibleProperty();
		this.lbLastDatarateStatus.visibleProperty().bind(lastDataRateStatusVisible);
		this.lbLastDatarateStatus.managedProperty().bind(lastDataRateStatusVisible);
		this.maxValueOrZeroBinding(rowLastDatarateStatue, lastDataRateStatusVisible);

		// Only the platform-state label is checked; when the layout lacks it, its bindings are
		// skipped.
		if(null != this.lbPlatformState)
		{
			final BooleanProperty loraWanPlatformStateVisible = this.getLoraWanPlatofrmState().visibleProperty();
			this.lbPlatformState.managedProperty().bind(loraWanPlatformStateVisible);
			this.lbPlatformState.visibleProperty().bind(loraWanPlatformStateVisible);
			this.maxValueOrZeroBinding(rowPlatformState, loraWanPlatformStateVisible);
		}
	}

	/**
	 * Binds the row's max height to Double.MAX_VALUE while the property is true and to 0.0
	 * otherwise. For example, setting a field invisible gives false and a max height of 0.0, so
	 * the row shrinks to nothing; showing it again lifts the cap. A null row is ignored, so
	 * layouts without that row still load.
	 */
	private void maxValueOrZeroBinding(final RowConstraints rowConstraints, final BooleanProperty booleanProperty) {
		if(null == rowConstraints)
			return;

		// Passing booleanProperty as the dependency makes the binding recompute on each change,
		// and Boolean.TRUE.equals treats a null value as hidden; after this, setMaxHeight on the
		// row throws because the property is bound.
		rowConstraints.maxHeightProperty()
		.bind(Bindings.createDoubleBinding(() -> Boolean.TRUE.equals(booleanProperty.getValue()) ? Double.MAX_VALUE : 0.0d, booleanProperty));

	}

	/**********************************************Public Methods**************************************************************/

	@Override
	public QuantifiedText getJoinStatus() {
		// Callers write status values into the returned field, which is whatever the layout
		// injected.
		return this.qtJoinStatus;
	}

	/**********************************************Getters**************************************************************/
	@Override
	public QuantifiedText getUplinkStatus() {
		return this.qtUplinkStatus;
	}

	@Override
	public QuantifiedText getLastDataRateStatus() {
		return this.qtLastDatarateStatus;
	}

	@Override
	public QuantifiedText getLastTxPowerStatus() {
		return this.qtLastTxPowerStatus;
	}

	@Override
	public QuantifiedText getLoraWanPlatofrmState() {
		return this.qtPlatformState;
	}

	/**********************************************Setters**************************************************************/
	public void setJoinStatusLabel(String joinStatusText) {
		this.lbJoinStatus.setText(joinStatusText);
	}

	public void setUplinkStatusLabel(String uplinkStatusText) {
		this.lbUplinkStatus.setText(uplinkStatusText);
	}

	public void setLastDataRateStatusLabel(String lastDataRateStatusText) {
		this.lbLastDatarateStatus.setText(lastDataRateStatusText);
	}

	public void setLastTxPowerStatusLabel(String lastTxPowerStatusText) {
		this.lbLastTxPowerStatus.setText(lastTxPowerStatusText);
	}

	public void setLoraWanPlatofrmStateLabel(String loraWanPlatofrmStateText) {
		// Unlike the other label setters, this one ignores a null text or a layout without the
		// platform-state label instead of failing.
		if(null != loraWanPlatofrmStateText && null != this.lbPlatformState)
			this.lbPlatformState.setText(loraWanPlatofrmStateText);
	}

	@Override
	public void setLabels() {
		// Platform state goes first through its null-tolerant setter; the other four setters and
		// the group box title need their nodes present in the layout.
		this.setLoraWanPlatofrmStateLabel(this.translator != null ? this.translator.getString(LoraModuleStatus.KEY_LORA_PLATFORM_STATE) : LoraModuleStatus.KEY_LORA_PLATFORM_STATE);
		this.setLastTxPowerStatusLabel(this.translator != null ? this.translator.getString(LoraModuleStatus.KEY_LORA_LAST_TX_STATUS) : LoraModuleStatus.KEY_LORA_LAST_TX_STATUS);
		this.setLastDataRateStatusLabel(this.translator != null ? this.translator.getString(LoraModuleStatus.KEY_LORA_LAST_DATARATE_STATUS) : LoraModuleStatus.KEY_LORA_LAST_DATARATE_STATUS);
		this.setJoinStatusLabel(this.translator != null ? this.translator.getString(LoraModuleStatus.KEY_LORA_JOIN_STATUS) : LoraModuleStatus.KEY_LORA_JOIN_STATUS);
		this.setUplinkStatusLabel(this.translator != null ? this.translator.getString(LoraModuleStatus.KEY_LORA_UPLINK_STATUS) : LoraModuleStatus.KEY_LORA_UPLINK_STATUS);
		this.gbStatus.setLabel(this.translator != null ? this.translator.getString(KEY_STATUS) : KEY_STATUS);
	}
}
