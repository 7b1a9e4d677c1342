/*
 * Keeps an ordered list of commands and converts it to and from three protobuf frame layouts,
 * chosen by an integer version: 1 uses MbssProtos, 2 uses MbssProtosV2a and 4002 uses
 * MbssProtosV2. Decoding reads the version from the first bytes, parses the whole input with the
 * matching layout and turns each proto command into a command object through CommandFactory.
 * Encoding asks CommandFactory for the factory of the requested version, converts each command and
 * builds a frame stamped with that version, which toByteArray then serializes. Frames built
 * without a version keep 0, so they must be encoded through the methods that take a version.
 */
package com.prividex.mbsscodec.commands;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.mbsscodec.commands.req.MbssRequest;
import com.prividex.mbsscodec.commands.req.MbssWMbusRxEnableReq;
import com.prividex.mbssproto.mbssbuffers.MbssProtos;
import com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2;
import com.prividex.mbssproto.mbssbuffers_v2a.MbssProtosV2a;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MbssCodecFrame {
    private static final Logger LOG = LoggerFactory.getLogger(MbssCodecFrame.class);
    /**
     * The order of this list is the order commands are written into an encoded frame; getCommands
     * hands out this same list, so changes made through it show up here.
     */
    protected final List<IMbssCommand> commands;

    /**
     * Stays 0 unless a constructor sets it; getProtoFrame() with 0 throws
     * IllegalArgumentException.
     */
    private int version = 0;

    public int getVersion() {
        return version;
    }

    public MbssCodecFrame(IMbssCommand cmd) {
        this.commands = new ArrayList<>();
        this.commands.add(cmd);
        LOG.debug("cmd added, size: " + this.commands.size());
    }

    public MbssCodecFrame(IMbssCommand cmd, int version) {
        this.commands = new ArrayList<>();
        this.commands.add(cmd);
        this.version = version;
        LOG.debug("cmd added, size: " + this.commands.size() + " with version: " + version);
    }

    /**
     * Copies the references into a new list, so later adding to or removing from cmds does not
     * change this frame; the command objects themselves are shared.
     */
    public MbssCodecFrame(List<IMbssCommand> cmds) {
        this.commands = new ArrayList<>();
        for (IMbssCommand c : cmds) {
            this.commands.add(c);
        }
        LOG.debug("commands added, quantity: " + cmds.size());
    }

    public MbssCodecFrame(List<IMbssCommand> cmds, int version) {
        this.commands = new ArrayList<>();
        for (IMbssCommand c : cmds) {
            this.commands.add(c);
        }
        this.version = version;
        LOG.debug("commands added, quantity: " + cmds.size() + " with version: " + version);
    }

    /**
     * The version carried inside mbssFrame is not copied, so version stays 0 here; the same holds
     * for the V2 constructor below.
     */
    public MbssCodecFrame(MbssProtos.MbssFrame mbssFrame) {
        this.commands = new ArrayList<>();

        init(mbssFrame);
    }

    private void init(MbssProtos.MbssFrame mbssFrame) {
        for (MbssProtos.MbssFrame.Command command : mbssFrame.getCommandList()) {
            LOG.info("Add command {}", command);
            // CommandFactory picks a factory from the proto command and builds the matching
            // command object, keeping the frame's command order.
            this.commands.add(CommandFactory.findCommandFactory(command).create(command));
        }
    }

    public MbssCodecFrame(MbssProtosV2.MbssFrame mbssFrame) {
        this.commands = new ArrayList<>();
        init(mbssFrame);
    }

    private void init(MbssProtosV2.MbssFrame mbssFrame) {
        for (MbssProtosV2.MbssFrame.Command command : mbssFrame.getCommandList()) {

            this.commands.add(CommandFactory.findCommandFactory(command).create(command));
        }
    }

    /**
     * Only the byte-array constructor calls this, for version 2 input.
     */
    private void init(MbssProtosV2a.MbssFrame mbssFrame) {
        for (MbssProtosV2a.MbssFrame.Command command : mbssFrame.getCommandList()) {
            this.commands.add(CommandFactory.findCommandFactory(command).create(command));
        }
    }

    /**
     * Throws InvalidProtocolBufferException when the version is absent or unsupported, or when the
     * bytes fail to parse.
     */
    public MbssCodecFrame(byte[] input) throws InvalidProtocolBufferException {
        this.commands = new ArrayList<>();
        MbssProtos.MbssFrame frame = null;
        // read only the leading version field, which takes 2 or 3 bytes
        int ln = 2;
        // A version such as 4002 needs two varint bytes, so the 2-byte parse cuts the field and
        // throws, and the loop retries with 3 bytes; if both attempts throw, frame stays null and
        // the unsupported-version exception below is thrown.
        while (ln <= 3) {
            try {
                frame = MbssProtos.MbssFrame.parser().parsePartialFrom(input, 0, ln);
                break;
            } catch (InvalidProtocolBufferException e) {
                ln++;
            }
        }

        if (frame != null && frame.hasVersion() && frame.getVersion() == 1) {
            this.version = 1;
            // Re-parses the whole input, not just the prefix; a parse failure leaves the
            // constructor as InvalidProtocolBufferException.
            init(MbssProtos.MbssFrame.parseFrom(input));
            return;
        }

        if (frame != null && frame.hasVersion() && frame.getVersion() == 2) {
            this.version = 2;
            // Version 2 maps to the MbssProtosV2a layout, not MbssProtosV2.
            init(MbssProtosV2a.MbssFrame.parseFrom(input));
            return;
        }

        if (frame != null && frame.hasVersion() && frame.getVersion() == 4002) {
            this.version = 4002;
            // Version 4002 maps to the MbssProtosV2 layout.
            init(MbssProtosV2.MbssFrame.parseFrom(input));
            return;
        }

        throw new InvalidProtocolBufferException("Unsupported frame version");

    }


    /**
     * Delegates to the single-command constructor, then overwrites the version it left at 0.
     */
    public MbssCodecFrame(MbssWMbusRxEnableReq cmd, int ver) {
        this(cmd);
        this.version = ver;
    }

    public List<IMbssCommand> getCommands() {
        return commands;
    }

    /**
     * Appends at the end without checking the command against the frame's version.
     */
    public void addCommand(MbssRequest cmd) {
        commands.add(cmd);
        LOG.debug("1 command added.");
    }

    /**
     * Encodes with the stored version, so a frame still at 0 throws IllegalArgumentException.
     */
    public Object getProtoFrame() {

        return getProtoFrame(this.version);
    }

    /**
     * The argument overrides the stored version; an unsupported version throws
     * IllegalArgumentException from getProtoFrame.
     */
    public byte[] toByteArray(int version) {
        Object frame = getProtoFrame(version);
        if (frame instanceof MbssProtos.MbssFrame) {
            return ((MbssProtos.MbssFrame) frame).toByteArray();
        }


        if (frame instanceof MbssProtosV2.MbssFrame) {
            return ((MbssProtosV2.MbssFrame) frame).toByteArray();
        }
        if (frame instanceof MbssProtosV2a.MbssFrame) {
            return ((MbssProtosV2a.MbssFrame) frame).toByteArray();
        }
        return new byte[0];

    }

    /**
     * Each command is cast to the layout's Command type, so a factory result of another type
     * throws ClassCastException; version values other than 1, 2 and 4002 throw
     * IllegalArgumentException.
     */
    public Object getProtoFrame(int version) {

        if (version == 1) {
            List<MbssProtos.MbssFrame.Command> allCommands = new ArrayList<>(commands.size());
            for (IMbssCommand c : commands) {
                LOG.info("Add command {}", c);
                LOG.info("ProtoBuffer command is {}", CommandFactory.findCommandFactory(version).create(c));
                allCommands.add((MbssProtos.MbssFrame.Command) CommandFactory.findCommandFactory(version).create(c));
            }

            // The frame is stamped with the same version that chose the factory, so the byte-array
            // constructor later picks this layout again.
            return MbssProtos.MbssFrame.newBuilder().setVersion(version).addAllCommand(allCommands).build();
        }

        if (version == 2) {
            List<MbssProtosV2a.MbssFrame.Command> allCommands = new ArrayList<>(commands.size());
            for (IMbssCommand c : commands) {
                allCommands.add((MbssProtosV2a.MbssFrame.Command) CommandFactory.findCommandFactory(version).create(c));
            }

            return MbssProtosV2a.MbssFrame.newBuilder().setVersion(version).addAllCommand(allCommands).build();
        }

        if (version == 4002) {
            List<MbssProtosV2.MbssFrame.Command> allCommands = new ArrayList<>(commands.size());
            for (IMbssCommand c : commands) {
                allCommands.add((MbssProtosV2.MbssFrame.Command) CommandFactory.findCommandFactory(version).create(c));
            }

            return MbssProtosV2.MbssFrame.newBuilder().setVersion(version).addAllCommand(allCommands).build();
        }

        throw new IllegalArgumentException("Illegal Mbss version");
    }

}
