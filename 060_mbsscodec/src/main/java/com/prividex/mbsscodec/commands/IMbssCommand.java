/*
 * Common type for MBSS commands. Each command's accept hands itself to a CreateVisitor and returns
 * that visitor's result, so a caller can turn any command into another form without checking its
 * class.
 */
package com.prividex.mbsscodec.commands;

import com.prividex.mbsscodec.commands.req.MbssDateAndTimeSetReq;
import com.prividex.mbsscodec.commands.req.MbssGroupStartReq;
import com.prividex.mbsscodec.commands.req.MbssMbusReqUd2Req;
import com.prividex.mbsscodec.commands.req.MbssMbusSndNkeReq;
import com.prividex.mbsscodec.commands.req.MbssMbusSndUdReq;
import com.prividex.mbsscodec.commands.req.MbssRadianReadReq;
import com.prividex.mbsscodec.commands.req.MbssWMbusDisableReq;
import com.prividex.mbsscodec.commands.req.MbssWMbusRxEnableReq;
import com.prividex.mbsscodec.commands.rsp.MbssDateAndTimeSetRsp;
import com.prividex.mbsscodec.commands.rsp.MbssGroupStartRsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusReqUd2Rsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusSndNkeRsp;
import com.prividex.mbsscodec.commands.rsp.MbssMbusSndUdRsp;
import com.prividex.mbsscodec.commands.rsp.MbssRadianReadRsp;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusDisableRsp;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusDisabledInd;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusRxEnableRsp;
import com.prividex.mbsscodec.commands.rsp.MbssWMbusRxInd;

public interface IMbssCommand {

  /**
   * Has one create overload for each of the eighteen request, response and indication classes. T
   * is the result form, such as the V2a protobuf Command. A new command class needs a new overload
   * here, and every non-abstract visitor must then implement it.
   */
  interface CreateVisitor<T> {
    T create(MbssDateAndTimeSetReq cmd);

    T create(MbssDateAndTimeSetRsp cmd);

    T create(MbssGroupStartReq cmd);

    T create(MbssGroupStartRsp cmd);

    T create(MbssMbusReqUd2Req cmd);

    T create(MbssMbusSndNkeReq cmd);

    T create(MbssMbusSndUdReq cmd);

    T create(MbssWMbusDisableReq cmd);

    T create(MbssRadianReadReq cmd);

    T create(MbssWMbusRxEnableReq cmd);

    T create(MbssMbusReqUd2Rsp cmd);

    T create(MbssMbusSndNkeRsp cmd);

    T create(MbssMbusSndUdRsp cmd);

    T create(MbssRadianReadRsp cmd);

    T create(MbssWMbusDisableRsp cmd);

    T create(MbssWMbusDisabledInd cmd);

    T create(MbssWMbusRxEnableRsp cmd);

    T create(MbssWMbusRxInd cmd);
  }

  <V> V accept(CreateVisitor<V> v);

}
