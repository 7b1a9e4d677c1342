/*
 * Adds a bus address to a request; the constructors taking v1 and V2 proto commands copy it from
 * the command parameters and reject a command that has none.
 */
package com.prividex.mbsscodec.commands.req;

import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;

public abstract class MbssAddressedRequest extends MbssRequest {
	/**
	 * Holds 0 after the no-argument constructor until a subclass assigns it, either directly or
	 * through setAddress.
	 */
	protected int address;

	public MbssAddressedRequest() {
		super();
	}

	public MbssAddressedRequest(int address) {
		super();
		setAddress(address);
	}

	/**
	 * The MbssRequest constructor runs first; a command whose parameters lack an address then
	 * throws IllegalArgumentException.
	 */
	public MbssAddressedRequest(MbssProtos.MbssFrame.Command command) {
		super(command);
		if (command.getCommandParam().hasAddress()) {
			setAddress(command.getCommandParam().getAddress());
		} else {
			throw new IllegalArgumentException("Address cannot be missing in the command");
		}
	}

    public MbssAddressedRequest(MbssProtosV2.MbssFrame.Command command) {
        super(command);
        if (command.getCommandParam().hasAddress()) {
            setAddress(command.getCommandParam().getAddress());
        } else {
            throw new IllegalArgumentException("Address cannot be missing in the command");
        }
    }

	public int getAddress() {
		return this.address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

}
