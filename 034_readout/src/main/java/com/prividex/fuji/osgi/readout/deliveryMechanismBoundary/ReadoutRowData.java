/*
 * Groups the readout values of one source. The copy constructor shares the values list and leaves
 * updateCount at zero.
 */
package com.prividex.fuji.osgi.readout.deliveryMechanismBoundary;

import com.prividex.fuji.osgi.readout.entities.ReadoutData;

import java.util.ArrayList;
import java.util.List;

public class ReadoutRowData {
	
	public List<ReadoutData> values = new ArrayList<ReadoutData>();
	public String source;
	public int updateCount = 0;
	
	public ReadoutRowData(){
		
	}
	
	public ReadoutRowData(ReadoutRowData row){
		values = row.values;
		source = row.source;
	}
}
