/*
 * Shows readings as a table with a leading source column, one row per source name and one column
 * per distinct timestamp. insertRows merges each new batch into the stored rows, adds any missing
 * columns, and listens on every reading so a ReadoutDataBinding change refreshes the cells.
 * columnsName and rows persist across calls until insertRows is given null. setTranslationFactory
 * must be called before the first non-null insertRows, because creating columns looks up the
 * translator.
 */
package com.prividex.fuji.osgi.ui.readout;

import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutRowData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadoutTableView extends TableView<ReadoutRowData> implements PropertyChangeListener{

	protected static final Logger logger = LoggerFactory.getLogger(ReadoutTableView.class);
	/**
	 * Header texts already present as columns, used to avoid adding the same column twice.
	 */
	Set<String> columnsName = new HashSet<>();
	/**
	 * All rows built so far, one per source name, kept across batches.
	 */
	List<ReadoutRowData> rows = new ArrayList<>();
	private TranslatorFactoryService translatorFactory;

	

	@TranslationKey("Source")
	private static final String SOURCE= "key.source";


	@FXML
	private void runSimulation(ActionEvent event) throws Exception {
	}

	/**
	 * A null batch clears the columns, column names and rows. Otherwise only rows whose source
	 * matches a name in this batch are shown: with stored rows A and B and a batch that names only
	 * A, the items become just A.
	 */
	public void insertRows(ReadoutData[] rowData) {
		 if(rowData == null) {
			 getColumns().clear();
			 columnsName.clear();
			 rows.clear();
		 }else {
			 List<ReadoutRowData> rowList = new ArrayList<>();
				setRows(rowData);
				for(ReadoutRowData data : rows) {
					setColumns(data);
					for(ReadoutData readData :rowData) {
						// Removing first keeps a reading that arrives in several batches from
						// registering this table twice.
						readData.removePropertyChangeListener(this);
						readData.addPropertyChangeListener(this);
						if(readData.nameKey.equals(data.source) && !rowList.contains(data)) {
							rowList.add(data);
						}
					}
					
				}	
				getItems().clear();
				getItems().addAll(rowList);
		 }	 
	}

	private void setColumns(ReadoutRowData rowData) {
		Translator t = translatorFactory.getTranslator(ReadoutTableView.class);
		// The source column is added once, keyed by its translated header.
		if(!columnsName.contains(t.getString(SOURCE))) {
			TableColumn<ReadoutRowData, String> sourceColumn = new TableColumn<ReadoutRowData, String>(t.getString(SOURCE));
			sourceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().source));
			getColumns().add(sourceColumn);
			columnsName.add(t.getString(SOURCE));
		}
		for(ReadoutData data : rowData.values) {
			// Columns are keyed by timestamp text, so readings with equal timestamps share one
			// column.
			if(!columnsName.contains(data.timeStamp)) {
				TableColumn<ReadoutRowData, String> valueColumn = new TableColumn<ReadoutRowData, String>(data.timeStamp);
				valueColumn.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ReadoutRowData,String>, ObservableValue<String>>() {

					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<ReadoutRowData, String> param) {
						// Shows the row's reading whose timestamp equals this column's header, as
						// value and unit joined by a space, or an empty value if the row has none
						// for it.
						for(ReadoutData value : param.getValue().values) {
							if(value.timeStamp.equals(param.getTableColumn().textProperty().getValue())) {
								return new SimpleStringProperty(value.getValueString() +" "+value.getPhysicalUnitString());
							}
						}
						return new SimpleStringProperty();
					}
				});
				getColumns().add(valueColumn);
				columnsName.add(data.timeStamp);
			}
		}	
	}

	private void setRows(ReadoutData[] readoutData) {
		
    	// The first batch creates one row per distinct nameKey, in order of first appearance, and
    	// links each reading back to its row.
    	if(rows.isEmpty()) {  		
    		for(ReadoutData data : readoutData) {
    			ReadoutRowData row = null;
    			for(ReadoutRowData existing : rows) {
    				if(existing.source.equals(data.nameKey)) {
    					row = existing;
    					break;
    				}
    			}
    			if(row == null) {
    				row = new ReadoutRowData();
    				row.source = data.nameKey;
    				rows.add(row);
    			}
    			row.values.add(data);
    			data.parrentRow = row;
    		}
    	}else {
    		// Later batches only extend existing rows and skip readings whose uuid the row already
    		// holds; a nameKey without a row gets no row here.
    		for(ReadoutRowData row : rows) {
    			for(ReadoutData data : readoutData) {
    				if(row.source.equals(data.nameKey) && rowIsNotAlreadyAdded(row, data)) {
    					row.values.add(data);
    					data.parrentRow = row;
    				}
    			}
    		}
    	}	
	}

	private boolean rowIsNotAlreadyAdded(ReadoutRowData row, ReadoutData data) {
		for(ReadoutData readData: row.values) {
			if(readData.uuid.equals(data.uuid)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// refresh makes the cells call their value factories again, so changed readings show up.
		if (evt.getPropertyName().equals("ReadoutDataBinding")) {
			refresh();
			layout();
		}		
	}

	/**
	 * Returns this view itself; the screen's CSV export reads its items through it.
	 */
	public TableView<ReadoutRowData> getReadoutTableView() {
		return this;
	}

	public void setTranslationFactory(TranslatorFactoryService translatorFactory) {
		this.translatorFactory = translatorFactory;		
	}
}
