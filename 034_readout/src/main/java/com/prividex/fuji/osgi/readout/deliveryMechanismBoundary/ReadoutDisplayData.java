/*
 * Holds one readout's list of value entries together with their shared timestamp. clone copies the
 * fields shallowly, so the clone and the original share the same rowDataList object.
 */
package com.prividex.fuji.osgi.readout.deliveryMechanismBoundary;

import com.prividex.fuji.osgi.readout.entities.ReadoutData;

import java.util.List;

public class ReadoutDisplayData implements Cloneable{

	/**Set of values from a readout request*/
	public List<ReadoutData> rowDataList;

	/**Record sourceKeys*/
	public String sourceKey = "";

	public String timeStamps;

	public ReadoutDisplayData(List<ReadoutData> dataList,String timeStamp){
		this.timeStamps = timeStamp;
		this.rowDataList = dataList;
	}

	public ReadoutDisplayData(){

	}

	@Override
	public Object clone(){
		ReadoutDisplayData clone = new ReadoutDisplayData();
		clone.sourceKey = sourceKey;
		clone.timeStamps = timeStamps;
		clone.rowDataList = rowDataList;
		return clone;
	}
}
