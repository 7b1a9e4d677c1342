/*
 * Base for command objects that turn themselves into protobuf commands. getProtoCommand picks the
 * factory for a protocol version and lets it build the message, and toByteArray serializes
 * whichever of the three proto Command types comes back.
 */
package com.prividex.mbsscodec.commands;

import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.Set;

public abstract class AbstractMbssCommand implements IMbssCommand {
	
	protected abstract Set<? extends Enum> getValidCmdIds();
	
	public Object getProtoCommand(int version){		
		return CommandFactory.findCommandFactory(version).create(this);
		
	}
	public byte[] toByteArray(int version){
		Object cmd = getProtoCommand(version);
		
		if(cmd instanceof MbssProtos.MbssFrame.Command){
			return  ((MbssProtos.MbssFrame.Command)cmd).toByteArray();
		}
		if(cmd instanceof MbssProtosV2.MbssFrame.Command){
			return ((MbssProtosV2.MbssFrame.Command)cmd).toByteArray();
		}
		if(cmd instanceof MbssProtosV2a.MbssFrame.Command){
			return ((MbssProtosV2a.MbssFrame.Command)cmd).toByteArray();
		}
		// Any other result, including null, yields an empty array rather than an exception.
		return new byte[0];		
	}

}
