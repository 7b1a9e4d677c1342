/*
 * Builds an SLC SndUd request from a protobuf command of either protocol version, from raw PDUs or
 * from ByteString frame data, all passing address and data to the base class. It binds the base
 * class to SlcRetryProfile, supplies PROFILE1 as default and resolves the stored retry value
 * through the enum lookup.
 */
package com.prividex.mbsscodec.devices.slc;

import com.google.protobuf.ByteString;
import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbsscodec.devices.DeviceSpecificSndUdRequest;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;

import java.util.List;

public class SlcSndUdRequest extends DeviceSpecificSndUdRequest<SlcRetryProfile> {

    public SlcSndUdRequest(MbssProtos.MbssFrame.Command command) {
        // Only the address and frame data list are taken from the command.
        this(command.getCommandParam().getAddress(), command.getCommandParam().getMbusFrameDataList());
    }

    public SlcSndUdRequest(MbssProtosV2.MbssFrame.Command command) {
        this(command.getCommandParam().getAddress(), command.getCommandParam().getMbusFrameDataList());
    }

    public SlcSndUdRequest(int address, byte[] pdu) {
        super(address, pdu);
    }

    public SlcSndUdRequest(int address, byte[]... pdus) {
        super(address, pdus);
    }
    
    public SlcSndUdRequest(int address, List<ByteString> mbusFrameDataList) {
        super(address, mbusFrameDataList);
    }

    @Override
    public <V> V accept(IMbssCommand.CreateVisitor<V> visitor) {
        return visitor.create(this);
    }

    @Override
    protected SlcRetryProfile getDefaultRetryProfile() {
        return SlcRetryProfile.PROFILE1;
    }

    @Override
    public SlcRetryProfile getRetryProfile() {
        // An unmatched retryProfileVal yields null here, not the default profile.
        return SlcRetryProfile.PROFILE1.fromInt(retryProfileVal);
    }

}
