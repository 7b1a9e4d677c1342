/*
 * Holds the set of request flags that request commands share, and converts it to and from the
 * integer bit forms used in the protobuf formats. The no-arg constructor seeds three defaults. The
 * protobuf constructors check the command id against the subclass's valid ids and then replace the
 * set with the decoded flags. Every setCmdReqFlags variant clears the set before filling it, while
 * addReqFlag and removeReqFlag change it in place. getCmdReqFlagsAsInt and getCmdReqFlagsAsV2Int
 * fold the set back into the older and v2a bit layouts.
 */
package com.prividex.mbsscodec.commands.req;

import com.prividex.mbsscodec.commands.AbstractMbssCommand;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.HashSet;
import java.util.Set;

/**
 * The Class MbssRequest.
 */
public abstract class MbssRequest extends AbstractMbssCommand implements IMbssRequest {

	/** The cmd req flags. */
	protected Set<RequestFlags> cmdReqFlags = new HashSet<RequestFlags>();
	
	
	/**
	 * Instantiates a new mbss request.
	 */
	protected MbssRequest() {
		cmdReqFlags.add(RequestFlags.CONTINUE_TO_NEXT_WHEN_FAIL);
		cmdReqFlags.add(RequestFlags.ALL_SUCCESS_TO_RSP);
		cmdReqFlags.add(RequestFlags.ALL_FAIL_TO_RSP);
	}
	
	/**
	 * Instantiates a new mbss request.
	 *
	 * @param command the command
	 */
	protected MbssRequest(final MbssProtos.MbssFrame.Command command) {
		// getValidCmdIds is called before the subclass constructor body runs. Subclasses return a
		// static set, so that set is already filled at this point.
		if (getValidCmdIds().contains(command.getCmdId())) {
			setCmdReqFlags(command.getCommandParam().getCmdReqFlags());
		} else {
			throw new IllegalArgumentException("Illegal command");
		}
	}

	/**
	 * Instantiates a new mbss request.
	 *
	 * @param cmd the command
	 */
	public MbssRequest(final MbssProtosV2.MbssFrame.Command cmd) {
		if (getValidCmdIds().contains(cmd.getCmdId())) {
			setCmdReqFlags(cmd.getCommandParam().getCmdReqFlags());
		} else {
			throw new IllegalArgumentException("Illegal command");
		}
	}

	
	/**
	 * Rebuilds the set from a bit mask: after clearing, each RequestFlags constant whose isSet
	 * accepts the mask is added.
	 */
	@Override
	public void setCmdReqFlags(final int flags) {
		cmdReqFlags.clear();
		
		for (RequestFlags flg : RequestFlags.values()) {
			if (flg.isSet(flags)) {
				cmdReqFlags.add(flg);
			}
		}
	}

	protected void setCmdReqFlagsV2(final int flags) {
		cmdReqFlags.clear();
		
		for (MbssProtosV2a.MbssFrame.CmdReqFlags.Flags flg : MbssProtosV2a.MbssFrame.CmdReqFlags.Flags.values()) {
			// A v2a flag counts only when all of its bits are present. For a flag numbered 4, a
			// mask of 6 gives 4 & 6 = 4 and the flag is added, while a mask of 3 gives 0 and it is
			// skipped.
			if (flg.getNumber() == (flg.getNumber() & flags)) {
				cmdReqFlags.add(fromV2Flag(flg));
			}
		}
	}
	
	/**
	 * Maps each named v2a flag to the matching RequestFlags; any other value falls through to
	 * null.
	 */
	protected RequestFlags fromV2Flag(final MbssProtosV2a.MbssFrame.CmdReqFlags.Flags flg) {
		switch (flg) {
			case AllFailed: return RequestFlags.ALL_FAIL_TO_RSP;
			case AllSuccess: return RequestFlags.ALL_SUCCESS_TO_RSP;
			case ContinueOnFail: return RequestFlags.CONTINUE_TO_NEXT_WHEN_FAIL;
			case LastFailed: return RequestFlags.LAST_FAIL_TO_RSP;
			case LastSuccess: return RequestFlags.LAST_SUCCESS_TO_RSP;
			case ProgressUpdates: return RequestFlags.SEND_PROGRESS;
			default: 
		}
		return null;
	}
	
	protected MbssProtosV2a.MbssFrame.CmdReqFlags.Flags toV2Flag(final RequestFlags flg) {
		switch (flg) {
			case ALL_FAIL_TO_RSP: return MbssProtosV2a.MbssFrame.CmdReqFlags.Flags.AllFailed;
			case ALL_SUCCESS_TO_RSP: return MbssProtosV2a.MbssFrame.CmdReqFlags.Flags.AllSuccess;
			case CONTINUE_TO_NEXT_WHEN_FAIL: return MbssProtosV2a.MbssFrame.CmdReqFlags.Flags.ContinueOnFail;
			case LAST_FAIL_TO_RSP: return MbssProtosV2a.MbssFrame.CmdReqFlags.Flags.LastFailed;
			case LAST_SUCCESS_TO_RSP: return MbssProtosV2a.MbssFrame.CmdReqFlags.Flags.LastSuccess;
			case SEND_PROGRESS:  return MbssProtosV2a.MbssFrame.CmdReqFlags.Flags.ProgressUpdates;
			default: 
		}
		return null;
	}
	
	public void setCmdReqFlags(final MbssProtosV2a.MbssFrame.CmdReqFlags.Flags... flags) {
		cmdReqFlags.clear();
		
		for (MbssProtosV2a.MbssFrame.CmdReqFlags.Flags flg : flags) {
			addReqFlag(fromV2Flag(flg));
		}
	}
	
	
	public void setCmdReqFlags(final RequestFlags... flg) {
		cmdReqFlags.clear();
		addReqFlag(flg);
	}
	
	
	public void setCmdReqFlags(final Set<RequestFlags> flg) {
		cmdReqFlags.clear();
		for (RequestFlags f: flg) {
			addReqFlag(f);
		}
	}
	
	/**
	 * Adds a single <tt>RequestFlag</tt>.
	 *
	 * @param flg the flags
	 */
	public void addReqFlag(final RequestFlags flg) {
		cmdReqFlags.add(flg);
	}

	public void addReqFlag(final RequestFlags... flg) {
		for (RequestFlags f: flg) {
			addReqFlag(f);
		}
	}

	public void removeReqFlag(final RequestFlags flg) {
		cmdReqFlags.remove(flg);
	}

	public void removeReqFlag(final RequestFlags... flg) {
		for (RequestFlags f: flg) {
			removeReqFlag(f);
		}
	}
	
	
	@Override
	public void setCmdReqFlags(final String flags) {
		// At most eight binary digits are accepted. For example, "101" parses to 5 and is then
		// decoded through the int setter.
		if (flags.length() > 8) {
			throw new IllegalArgumentException("Argument " + flags + " is too long");
		}
		
		try {
			setCmdReqFlags(Integer.parseInt(flags, 2));
			System.out.println(cmdReqFlags);
		}
		catch (final NumberFormatException e) {
			// Wraps the parse failure so that callers see one exception type for both a bad length
			// and bad digits.
			throw new IllegalArgumentException("Error: The binary string (flags) " + flags + " is not valid", e);
		}
	}


	@Override
	public Set<RequestFlags> getCmdReqFlags() {
		// Returns the live set, so changes made through it alter this request.
		return cmdReqFlags;
	}


	@Override
	public int getCmdReqFlagsAsInt() {
		int retVal = 0;
		for(RequestFlags flg : cmdReqFlags) {
			// Starts from 0 and lets each flag combine its own bits into the running value.
			retVal = flg.or(retVal);
		}
		return retVal;
	}

	
	public int getCmdReqFlagsAsV2Int() {
		int retVal = 0;
		for(RequestFlags flg : cmdReqFlags) {
			// Each flag is first mapped to its v2a constant, and then that constant's number is
			// ORed into the result.
			retVal |= toV2Flag(flg).getNumber();
		}
		return retVal;
	}
}
