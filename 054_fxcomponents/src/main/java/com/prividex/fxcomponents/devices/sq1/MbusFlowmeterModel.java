/*
 * Declares an empty subclass of SonIntToEnumTextField typed to SQ1MbusFlowmeterModel, adding
 * nothing.
 */
package com.prividex.fxcomponents.devices.sq1;

import com.prividex.fxcomponents.SonIntToEnumTextField;
import com.prividex.tasks.sq1.SQ1MbusFlowmeterModel;

public class MbusFlowmeterModel extends SonIntToEnumTextField<SQ1MbusFlowmeterModel> {

}
