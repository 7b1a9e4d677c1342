/*
 * Defines protocol buffers message classes for a frame that carries a version number and a list of
 * commands. Each command pairs an identifier from a fixed enum with a parameter record of twenty
 * fields, nineteen optional and one repeated. Each message class parses itself in a private
 * constructor driven by a switch on wire tags, writes itself back in field-number order, and
 * caches its size, hash code and required-field check. Immutable messages are made through the
 * nested Builder classes, whose has-bits and copy-on-write lists buildPartial turns into a
 * message. The static block at the end builds the schema descriptors and accessor tables that
 * every class's descriptor and reflection methods read, so the outer class must finish static
 * initialization before any of those methods can work.
 */
package com.prividex.mbssproto.mbssbuffers_v2;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Holds the three message types and the static descriptor state they share; the private
 * constructor on the next line keeps it from being instantiated.
 */
public final class MbssProtosV2 {
  private MbssProtosV2() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * Casts the full registry to its lite supertype and reuses that overload, which registers no
   * extensions here, so both overloads leave the registry unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Read-only view shared by MbssFrame and MbssFrame.Builder, so code can read version and the
   * command list from either a finished message or one still being built without calling build
   * first.
   */
  public interface MbssFrameOrBuilder extends
      // @@protoc_insertion_point(interface_extends:pocProtocolBuffers.MbssFrame)
      MessageOrBuilder {

    /**
     * <code>required uint32 version = 1;</code>
     * @return Whether the version field is set.
     */
    boolean hasVersion();
    /**
     * <code>required uint32 version = 1;</code>
     * @return The version.
     */
    int getVersion();

    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    java.util.List<com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command> 
        getCommandList();
    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command getCommand(int index);
    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    int getCommandCount();
    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    java.util.List<? extends com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder> 
        getCommandOrBuilderList();
    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder getCommandOrBuilder(
        int index);
  }
  /**
   * Protobuf type {@code pocProtocolBuffers.MbssFrame}
   */
  public static final class MbssFrame extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:pocProtocolBuffers.MbssFrame)
      MbssFrameOrBuilder {
  private static final long serialVersionUID = 0L;
    // Use MbssFrame.newBuilder() to construct.
    private MbssFrame(GeneratedMessageV3.Builder<?> builder) {
      // The base constructor takes over the builder's unknown fields; the declared fields and
      // has-bits are assigned afterwards by Builder.buildPartial, so the object is incomplete
      // until that method returns.
      super(builder);
    }
    /**
     * Starts with the shared immutable empty list so the default instance and a freshly parsed
     * frame never hold a null command list; version_ and bitField0_ stay zero, which means version
     * is absent rather than set to 0.
     */
    private MbssFrame() {
      command_ = java.util.Collections.emptyList();
    }

    /**
     * Hook the protocol buffers base class calls when it needs a fresh empty instance of this
     * type; the marker parameter is ignored.
     */
    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      return new MbssFrame();
    }

    /**
     * Returns the fields read from the wire whose tags this class has no case for; writeTo sends
     * them back out, so unrecognized data survives a parse and write round trip.
     */
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads one MbssFrame until readTag returns 0 at the end of input, or until parseUnknownField
     * refuses an end-group tag. Each tag is the field number shifted left by three bits plus the
     * wire type, so 8 is field 1 as a varint (1*8+0) and 18 is field 2 as a length-delimited
     * message (2*8+2). A repeated version tag overwrites the earlier value, while each command tag
     * appends one more Command to the list.
     */
    private MbssFrame(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any bytes are consumed, so the stream position is
      // unchanged when this throws.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      // Local flags for which repeated lists have been swapped from the shared empty list to a
      // private ArrayList during this parse; bit 0x2 stands for command_. They are kept apart from
      // bitField0_, which holds only has-bits of the finished message.
      int mutable_bitField0_ = 0;
      // Collects every field whose tag has no case below, so it can be kept in the message and
      // written back later.
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // A tag of 0 is what readTag returns when no bytes are left, which is how a top-level
            // message ends.
            case 0:
              done = true;
              break;
            case 8: {
              // Marks version present; a uint32 above 2147483647 arrives in this signed int as a
              // negative number, so 4294967295 reads back as -1 and is written out again as the
              // same unsigned value.
              bitField0_ |= 0x00000001;
              version_ = input.readUInt32();
              break;
            }
            case 18: {
              // On the first command tag only, the immutable empty list is replaced with a
              // growable one and the local bit is set, so later tags append to that same list
              // instead of allocating again.
              if (!((mutable_bitField0_ & 0x00000002) != 0)) {
                command_ = new java.util.ArrayList<com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command>();
                mutable_bitField0_ |= 0x00000002;
              }
              // readMessage reads the length prefix and parses that many bytes with Command's
              // parser; a Command missing cmdId or commandParam is still accepted here, since the
              // partial parse does not check required fields and the top-level parseFrom performs
              // that check afterwards.
              command_.add(
                  input.readMessage(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.PARSER, extensionRegistry));
              break;
            }
            default: {
              // Stores the field in unknownFields; a false return means an end-group tag was read,
              // which ends this message.
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the half-filled message to the exception so callers such as Builder.mergeFrom
        // can still recover what was read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Plain I/O failures are wrapped so this constructor throws only
        // InvalidProtocolBufferException, still carrying the partial message for recovery.
        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike: a list that was created gets frozen so even a
        // partial message is immutable, and the collected unknown fields are built into their
        // final set.
        if (((mutable_bitField0_ & 0x00000002) != 0)) {
          command_ = java.util.Collections.unmodifiableList(command_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor the outer class's static block assigned; it is not rebuilt on each
     * call.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_descriptor;
    }

    /**
     * Binds the shared reflection accessor table to this class and its Builder on first use; later
     * calls find it already bound and return it directly.
     */
    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.class, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Builder.class);
    }

    /**
     * Read-only view of the parameter fields, implemented by CommandParam and its Builder. Every
     * scalar has a has-method because a getter returns 0 both when the field is unset and when it
     * was set to 0, so presence can only be read from the has-method.
     */
    public interface CommandParamOrBuilder extends
        // @@protoc_insertion_point(interface_extends:pocProtocolBuffers.MbssFrame.CommandParam)
        MessageOrBuilder {

      /**
       * <code>optional uint32 cmdReqFlags = 1;</code>
       * @return Whether the cmdReqFlags field is set.
       */
      boolean hasCmdReqFlags();
      /**
       * <code>optional uint32 cmdReqFlags = 1;</code>
       * @return The cmdReqFlags.
       */
      int getCmdReqFlags();

      /**
       * <code>optional uint32 cmdResultCode = 2;</code>
       * @return Whether the cmdResultCode field is set.
       */
      boolean hasCmdResultCode();
      /**
       * <code>optional uint32 cmdResultCode = 2;</code>
       * @return The cmdResultCode.
       */
      int getCmdResultCode();

      /**
       * <code>optional uint32 address = 3;</code>
       * @return Whether the address field is set.
       */
      boolean hasAddress();
      /**
       * <code>optional uint32 address = 3;</code>
       * @return The address.
       */
      int getAddress();

      /**
       * <code>optional uint32 cmdCnt = 4;</code>
       * @return Whether the cmdCnt field is set.
       */
      boolean hasCmdCnt();
      /**
       * <code>optional uint32 cmdCnt = 4;</code>
       * @return The cmdCnt.
       */
      int getCmdCnt();

      /**
       * <code>optional uint32 maxDuration = 5;</code>
       * @return Whether the maxDuration field is set.
       */
      boolean hasMaxDuration();
      /**
       * <code>optional uint32 maxDuration = 5;</code>
       * @return The maxDuration.
       */
      int getMaxDuration();

      /**
       * <code>optional uint32 rssi = 6;</code>
       * @return Whether the rssi field is set.
       */
      boolean hasRssi();
      /**
       * <code>optional uint32 rssi = 6;</code>
       * @return The rssi.
       */
      int getRssi();

      /**
       * <code>optional bytes mbusFrame = 7;</code>
       * @return Whether the mbusFrame field is set.
       */
      boolean hasMbusFrame();
      /**
       * <code>optional bytes mbusFrame = 7;</code>
       * @return The mbusFrame.
       */
      ByteString getMbusFrame();

      /**
       * <code>optional uint32 readOptions = 8;</code>
       * @return Whether the readOptions field is set.
       */
      boolean hasReadOptions();
      /**
       * <code>optional uint32 readOptions = 8;</code>
       * @return The readOptions.
       */
      int getReadOptions();

      /**
       * <code>optional bytes addressWildcard = 9;</code>
       * @return Whether the addressWildcard field is set.
       */
      boolean hasAddressWildcard();
      /**
       * <code>optional bytes addressWildcard = 9;</code>
       * @return The addressWildcard.
       */
      ByteString getAddressWildcard();

      /**
       * <code>optional fixed32 mbusLocalTime = 10;</code>
       * @return Whether the mbusLocalTime field is set.
       */
      boolean hasMbusLocalTime();
      /**
       * <code>optional fixed32 mbusLocalTime = 10;</code>
       * @return The mbusLocalTime.
       */
      int getMbusLocalTime();

      /**
       * <code>optional uint32 deviceEntryLen = 11;</code>
       * @return Whether the deviceEntryLen field is set.
       */
      boolean hasDeviceEntryLen();
      /**
       * <code>optional uint32 deviceEntryLen = 11;</code>
       * @return The deviceEntryLen.
       */
      int getDeviceEntryLen();

      /**
       * <code>optional bytes deviceEntry = 12;</code>
       * @return Whether the deviceEntry field is set.
       */
      boolean hasDeviceEntry();
      /**
       * <code>optional bytes deviceEntry = 12;</code>
       * @return The deviceEntry.
       */
      ByteString getDeviceEntry();

      /**
       * <code>optional uint32 retryErr = 13;</code>
       * @return Whether the retryErr field is set.
       */
      boolean hasRetryErr();
      /**
       * <code>optional uint32 retryErr = 13;</code>
       * @return The retryErr.
       */
      int getRetryErr();

      /**
       * <code>optional uint32 retryMax = 14;</code>
       * @return Whether the retryMax field is set.
       */
      boolean hasRetryMax();
      /**
       * <code>optional uint32 retryMax = 14;</code>
       * @return The retryMax.
       */
      int getRetryMax();

      /**
       * <code>optional uint32 retryBusy = 15;</code>
       * @return Whether the retryBusy field is set.
       */
      boolean hasRetryBusy();
      /**
       * <code>optional uint32 retryBusy = 15;</code>
       * @return The retryBusy.
       */
      int getRetryBusy();

      /**
       * <code>optional uint32 retryDelay = 16;</code>
       * @return Whether the retryDelay field is set.
       */
      boolean hasRetryDelay();
      /**
       * <code>optional uint32 retryDelay = 16;</code>
       * @return The retryDelay.
       */
      int getRetryDelay();

      /**
       * <code>optional uint32 retryProfile = 17;</code>
       * @return Whether the retryProfile field is set.
       */
      boolean hasRetryProfile();
      /**
       * <code>optional uint32 retryProfile = 17;</code>
       * @return The retryProfile.
       */
      int getRetryProfile();

      /**
       * <code>optional uint32 maxEnableTimeInSeconds = 18;</code>
       * @return Whether the maxEnableTimeInSeconds field is set.
       */
      boolean hasMaxEnableTimeInSeconds();
      /**
       * <code>optional uint32 maxEnableTimeInSeconds = 18;</code>
       * @return The maxEnableTimeInSeconds.
       */
      int getMaxEnableTimeInSeconds();

      /**
       * <code>repeated bytes mbusFrameData = 19;</code>
       * @return A list containing the mbusFrameData.
       */
      java.util.List<ByteString> getMbusFrameDataList();
      /**
       * <code>repeated bytes mbusFrameData = 19;</code>
       * @return The count of mbusFrameData.
       */
      int getMbusFrameDataCount();
      /**
       * <code>repeated bytes mbusFrameData = 19;</code>
       * @param index The index of the element to return.
       * @return The mbusFrameData at the given index.
       */
      ByteString getMbusFrameData(int index);

      /**
       * <code>optional uint32 refTime = 20;</code>
       * @return Whether the refTime field is set.
       */
      boolean hasRefTime();
      /**
       * <code>optional uint32 refTime = 20;</code>
       * @return The refTime.
       */
      int getRefTime();
    }
    /**
     * Protobuf type {@code pocProtocolBuffers.MbssFrame.CommandParam}
     */
    public static final class CommandParam extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:pocProtocolBuffers.MbssFrame.CommandParam)
        CommandParamOrBuilder {
    private static final long serialVersionUID = 0L;
      // Use CommandParam.newBuilder() to construct.
      private CommandParam(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
      }
      /**
       * Bytes fields start as ByteString.EMPTY rather than null, so their getters return a usable
       * value even while the has-method is false; int fields default to 0 and the list starts as
       * the shared empty list.
       */
      private CommandParam() {
        mbusFrame_ = ByteString.EMPTY;
        addressWildcard_ = ByteString.EMPTY;
        deviceEntry_ = ByteString.EMPTY;
        mbusFrameData_ = java.util.Collections.emptyList();
      }

      @Override
      @SuppressWarnings({"unused"})
      protected Object newInstance(
          UnusedPrivateParameter unused) {
        return new CommandParam();
      }

      @Override
      public final UnknownFieldSet
      getUnknownFields() {
        return this.unknownFields;
      }
      /**
       * Same read loop as MbssFrame's parsing constructor, with one case per field tag. Varint
       * fields use wire type 0, so their tag is the field number times 8; bytes fields use wire
       * type 2, so theirs is number times 8 plus 2. mbusLocalTime is fixed32 with wire type 5, so
       * field 10 arrives as tag 85 (10*8+5) and is read as exactly four bytes whatever its value.
       */
      private CommandParam(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        // Only bit 0x00040000 is used in this local word, marking that mbusFrameData_ has become a
        // private ArrayList during this parse.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                // Has-bits follow field order: bit 0 for field 1 up to bit 17 (0x00020000) for
                // field 18, then bit 18 (0x00040000) for refTime, because the repeated
                // mbusFrameData between them takes no has-bit.
                bitField0_ |= 0x00000001;
                cmdReqFlags_ = input.readUInt32();
                break;
              }
              case 16: {
                bitField0_ |= 0x00000002;
                cmdResultCode_ = input.readUInt32();
                break;
              }
              case 24: {
                bitField0_ |= 0x00000004;
                address_ = input.readUInt32();
                break;
              }
              case 32: {
                bitField0_ |= 0x00000008;
                cmdCnt_ = input.readUInt32();
                break;
              }
              case 40: {
                bitField0_ |= 0x00000010;
                maxDuration_ = input.readUInt32();
                break;
              }
              case 48: {
                bitField0_ |= 0x00000020;
                rssi_ = input.readUInt32();
                break;
              }
              case 58: {
                bitField0_ |= 0x00000040;
                // readBytes returns an immutable ByteString; a second tag 58 replaces the first
                // value instead of appending to it.
                mbusFrame_ = input.readBytes();
                break;
              }
              case 64: {
                bitField0_ |= 0x00000080;
                readOptions_ = input.readUInt32();
                break;
              }
              case 74: {
                bitField0_ |= 0x00000100;
                addressWildcard_ = input.readBytes();
                break;
              }
              // Only the fixed32 encoding is recognized for field 10; a varint-encoded field 10
              // would carry tag 80, hit the default case and end up in unknownFields instead of
              // mbusLocalTime_.
              case 85: {
                bitField0_ |= 0x00000200;
                mbusLocalTime_ = input.readFixed32();
                break;
              }
              case 88: {
                bitField0_ |= 0x00000400;
                deviceEntryLen_ = input.readUInt32();
                break;
              }
              case 98: {
                bitField0_ |= 0x00000800;
                deviceEntry_ = input.readBytes();
                break;
              }
              case 104: {
                bitField0_ |= 0x00001000;
                retryErr_ = input.readUInt32();
                break;
              }
              case 112: {
                bitField0_ |= 0x00002000;
                retryMax_ = input.readUInt32();
                break;
              }
              case 120: {
                bitField0_ |= 0x00004000;
                retryBusy_ = input.readUInt32();
                break;
              }
              // Field numbers from 16 upward give tags of 128 or more, which occupy two bytes on
              // the wire; readTag has already decoded them, so the switch only sees the numeric
              // tag value.
              case 128: {
                bitField0_ |= 0x00008000;
                retryDelay_ = input.readUInt32();
                break;
              }
              case 136: {
                bitField0_ |= 0x00010000;
                retryProfile_ = input.readUInt32();
                break;
              }
              case 144: {
                bitField0_ |= 0x00020000;
                maxEnableTimeInSeconds_ = input.readUInt32();
                break;
              }
              case 154: {
                // This test reads the local mutable_bitField0_, so the same value 0x00040000 here
                // is unrelated to refTime's has-bit in bitField0_.
                if (!((mutable_bitField0_ & 0x00040000) != 0)) {
                  mbusFrameData_ = new java.util.ArrayList<ByteString>();
                  mutable_bitField0_ |= 0x00040000;
                }
                // Each tag 154 (19*8+2) adds one element in arrival order; duplicates and empty
                // byte strings are kept as separate entries.
                mbusFrameData_.add(input.readBytes());
                break;
              }
              case 160: {
                // refTime takes has-bit 0x00040000 in the message, while CommandParam.Builder
                // keeps it at 0x00080000 because its own 0x00040000 marks list mutability;
                // buildPartial moves the bit from one position to the other.
                bitField0_ |= 0x00040000;
                refTime_ = input.readUInt32();
                break;
              }
              default: {
                if (!parseUnknownField(
                    input, unknownFields, extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
          // Freezes the list only if this parse created one; otherwise mbusFrameData_ stays the
          // shared empty list assigned by the no-argument constructor.
          if (((mutable_bitField0_ & 0x00040000) != 0)) {
            mbusFrameData_ = java.util.Collections.unmodifiableList(mbusFrameData_);
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_CommandParam_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_CommandParam_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.class, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.Builder.class);
      }

      /**
       * Has-bits of this message, one per singular field, set only by the parsing constructor or
       * by Builder.buildPartial; the message exposes no way to change them afterwards.
       */
      private int bitField0_;
      /**
       * The field number constants equal the upper bits of each field's tag and are also mixed
       * into hashCode.
       */
      public static final int CMDREQFLAGS_FIELD_NUMBER = 1;
      private int cmdReqFlags_;
      /**
       * <code>optional uint32 cmdReqFlags = 1;</code>
       * @return Whether the cmdReqFlags field is set.
       */
      @Override
      public boolean hasCmdReqFlags() {
        // Reads bit 0 only; getCmdReqFlags returns 0 when this is false, the same as an explicit
        // 0, so only this method tells the two apart.
        return ((bitField0_ & 0x00000001) != 0);
      }
      /**
       * <code>optional uint32 cmdReqFlags = 1;</code>
       * @return The cmdReqFlags.
       */
      @Override
      public int getCmdReqFlags() {
        return cmdReqFlags_;
      }

      public static final int CMDRESULTCODE_FIELD_NUMBER = 2;
      private int cmdResultCode_;
      /**
       * <code>optional uint32 cmdResultCode = 2;</code>
       * @return Whether the cmdResultCode field is set.
       */
      @Override
      public boolean hasCmdResultCode() {
        return ((bitField0_ & 0x00000002) != 0);
      }
      /**
       * <code>optional uint32 cmdResultCode = 2;</code>
       * @return The cmdResultCode.
       */
      @Override
      public int getCmdResultCode() {
        return cmdResultCode_;
      }

      public static final int ADDRESS_FIELD_NUMBER = 3;
      private int address_;
      /**
       * <code>optional uint32 address = 3;</code>
       * @return Whether the address field is set.
       */
      @Override
      public boolean hasAddress() {
        return ((bitField0_ & 0x00000004) != 0);
      }
      /**
       * <code>optional uint32 address = 3;</code>
       * @return The address.
       */
      @Override
      public int getAddress() {
        return address_;
      }

      public static final int CMDCNT_FIELD_NUMBER = 4;
      private int cmdCnt_;
      /**
       * <code>optional uint32 cmdCnt = 4;</code>
       * @return Whether the cmdCnt field is set.
       */
      @Override
      public boolean hasCmdCnt() {
        return ((bitField0_ & 0x00000008) != 0);
      }
      /**
       * <code>optional uint32 cmdCnt = 4;</code>
       * @return The cmdCnt.
       */
      @Override
      public int getCmdCnt() {
        return cmdCnt_;
      }

      public static final int MAXDURATION_FIELD_NUMBER = 5;
      private int maxDuration_;
      /**
       * <code>optional uint32 maxDuration = 5;</code>
       * @return Whether the maxDuration field is set.
       */
      @Override
      public boolean hasMaxDuration() {
        return ((bitField0_ & 0x00000010) != 0);
      }
      /**
       * <code>optional uint32 maxDuration = 5;</code>
       * @return The maxDuration.
       */
      @Override
      public int getMaxDuration() {
        return maxDuration_;
      }

      public static final int RSSI_FIELD_NUMBER = 6;
      private int rssi_;
      /**
       * <code>optional uint32 rssi = 6;</code>
       * @return Whether the rssi field is set.
       */
      @Override
      public boolean hasRssi() {
        return ((bitField0_ & 0x00000020) != 0);
      }
      /**
       * <code>optional uint32 rssi = 6;</code>
       * @return The rssi.
       */
      @Override
      public int getRssi() {
        return rssi_;
      }

      public static final int MBUSFRAME_FIELD_NUMBER = 7;
      /**
       * Holds EMPTY until a parse or a build supplies a value; it does not become null through any
       * path in this class.
       */
      private ByteString mbusFrame_;
      /**
       * <code>optional bytes mbusFrame = 7;</code>
       * @return Whether the mbusFrame field is set.
       */
      @Override
      public boolean hasMbusFrame() {
        return ((bitField0_ & 0x00000040) != 0);
      }
      /**
       * <code>optional bytes mbusFrame = 7;</code>
       * @return The mbusFrame.
       */
      @Override
      public ByteString getMbusFrame() {
        // Returns the stored ByteString itself; ByteString is immutable, so handing it out cannot
        // change the message.
        return mbusFrame_;
      }

      public static final int READOPTIONS_FIELD_NUMBER = 8;
      private int readOptions_;
      /**
       * <code>optional uint32 readOptions = 8;</code>
       * @return Whether the readOptions field is set.
       */
      @Override
      public boolean hasReadOptions() {
        return ((bitField0_ & 0x00000080) != 0);
      }
      /**
       * <code>optional uint32 readOptions = 8;</code>
       * @return The readOptions.
       */
      @Override
      public int getReadOptions() {
        return readOptions_;
      }

      public static final int ADDRESSWILDCARD_FIELD_NUMBER = 9;
      private ByteString addressWildcard_;
      /**
       * <code>optional bytes addressWildcard = 9;</code>
       * @return Whether the addressWildcard field is set.
       */
      @Override
      public boolean hasAddressWildcard() {
        return ((bitField0_ & 0x00000100) != 0);
      }
      /**
       * <code>optional bytes addressWildcard = 9;</code>
       * @return The addressWildcard.
       */
      @Override
      public ByteString getAddressWildcard() {
        return addressWildcard_;
      }

      public static final int MBUSLOCALTIME_FIELD_NUMBER = 10;
      /**
       * A fixed32 kept in a signed int: values at or above 2^31 read back negative, for example
       * 0x80000000 reads as -2147483648, and are written back with the same four bytes.
       */
      private int mbusLocalTime_;
      /**
       * <code>optional fixed32 mbusLocalTime = 10;</code>
       * @return Whether the mbusLocalTime field is set.
       */
      @Override
      public boolean hasMbusLocalTime() {
        return ((bitField0_ & 0x00000200) != 0);
      }
      /**
       * <code>optional fixed32 mbusLocalTime = 10;</code>
       * @return The mbusLocalTime.
       */
      @Override
      public int getMbusLocalTime() {
        return mbusLocalTime_;
      }

      public static final int DEVICEENTRYLEN_FIELD_NUMBER = 11;
      private int deviceEntryLen_;
      /**
       * <code>optional uint32 deviceEntryLen = 11;</code>
       * @return Whether the deviceEntryLen field is set.
       */
      @Override
      public boolean hasDeviceEntryLen() {
        return ((bitField0_ & 0x00000400) != 0);
      }
      /**
       * <code>optional uint32 deviceEntryLen = 11;</code>
       * @return The deviceEntryLen.
       */
      @Override
      public int getDeviceEntryLen() {
        return deviceEntryLen_;
      }

      public static final int DEVICEENTRY_FIELD_NUMBER = 12;
      private ByteString deviceEntry_;
      /**
       * <code>optional bytes deviceEntry = 12;</code>
       * @return Whether the deviceEntry field is set.
       */
      @Override
      public boolean hasDeviceEntry() {
        return ((bitField0_ & 0x00000800) != 0);
      }
      /**
       * <code>optional bytes deviceEntry = 12;</code>
       * @return The deviceEntry.
       */
      @Override
      public ByteString getDeviceEntry() {
        return deviceEntry_;
      }

      public static final int RETRYERR_FIELD_NUMBER = 13;
      private int retryErr_;
      /**
       * <code>optional uint32 retryErr = 13;</code>
       * @return Whether the retryErr field is set.
       */
      @Override
      public boolean hasRetryErr() {
        return ((bitField0_ & 0x00001000) != 0);
      }
      /**
       * <code>optional uint32 retryErr = 13;</code>
       * @return The retryErr.
       */
      @Override
      public int getRetryErr() {
        return retryErr_;
      }

      public static final int RETRYMAX_FIELD_NUMBER = 14;
      private int retryMax_;
      /**
       * <code>optional uint32 retryMax = 14;</code>
       * @return Whether the retryMax field is set.
       */
      @Override
      public boolean hasRetryMax() {
        return ((bitField0_ & 0x00002000) != 0);
      }
      /**
       * <code>optional uint32 retryMax = 14;</code>
       * @return The retryMax.
       */
      @Override
      public int getRetryMax() {
        return retryMax_;
      }

      public static final int RETRYBUSY_FIELD_NUMBER = 15;
      private int retryBusy_;
      /**
       * <code>optional uint32 retryBusy = 15;</code>
       * @return Whether the retryBusy field is set.
       */
      @Override
      public boolean hasRetryBusy() {
        return ((bitField0_ & 0x00004000) != 0);
      }
      /**
       * <code>optional uint32 retryBusy = 15;</code>
       * @return The retryBusy.
       */
      @Override
      public int getRetryBusy() {
        return retryBusy_;
      }

      public static final int RETRYDELAY_FIELD_NUMBER = 16;
      private int retryDelay_;
      /**
       * <code>optional uint32 retryDelay = 16;</code>
       * @return Whether the retryDelay field is set.
       */
      @Override
      public boolean hasRetryDelay() {
        return ((bitField0_ & 0x00008000) != 0);
      }
      /**
       * <code>optional uint32 retryDelay = 16;</code>
       * @return The retryDelay.
       */
      @Override
      public int getRetryDelay() {
        return retryDelay_;
      }

      public static final int RETRYPROFILE_FIELD_NUMBER = 17;
      private int retryProfile_;
      /**
       * <code>optional uint32 retryProfile = 17;</code>
       * @return Whether the retryProfile field is set.
       */
      @Override
      public boolean hasRetryProfile() {
        return ((bitField0_ & 0x00010000) != 0);
      }
      /**
       * <code>optional uint32 retryProfile = 17;</code>
       * @return The retryProfile.
       */
      @Override
      public int getRetryProfile() {
        return retryProfile_;
      }

      public static final int MAXENABLETIMEINSECONDS_FIELD_NUMBER = 18;
      private int maxEnableTimeInSeconds_;
      /**
       * <code>optional uint32 maxEnableTimeInSeconds = 18;</code>
       * @return Whether the maxEnableTimeInSeconds field is set.
       */
      @Override
      public boolean hasMaxEnableTimeInSeconds() {
        return ((bitField0_ & 0x00020000) != 0);
      }
      /**
       * <code>optional uint32 maxEnableTimeInSeconds = 18;</code>
       * @return The maxEnableTimeInSeconds.
       */
      @Override
      public int getMaxEnableTimeInSeconds() {
        return maxEnableTimeInSeconds_;
      }

      public static final int MBUSFRAMEDATA_FIELD_NUMBER = 19;
      /**
       * Either the shared empty list or an unmodifiable list, so getMbusFrameDataList can return
       * it without copying and callers cannot alter the message through it.
       */
      private java.util.List<ByteString> mbusFrameData_;
      /**
       * <code>repeated bytes mbusFrameData = 19;</code>
       * @return A list containing the mbusFrameData.
       */
      @Override
      public java.util.List<ByteString>
          getMbusFrameDataList() {
        // Returns the stored list directly; because it is unmodifiable, an add or remove on the
        // result throws UnsupportedOperationException.
        return mbusFrameData_;
      }
      /**
       * <code>repeated bytes mbusFrameData = 19;</code>
       * @return The count of mbusFrameData.
       */
      public int getMbusFrameDataCount() {
        return mbusFrameData_.size();
      }
      /**
       * <code>repeated bytes mbusFrameData = 19;</code>
       * @param index The index of the element to return.
       * @return The mbusFrameData at the given index.
       */
      public ByteString getMbusFrameData(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getMbusFrameDataCount()-1,
        // including any index on an empty list.
        return mbusFrameData_.get(index);
      }

      public static final int REFTIME_FIELD_NUMBER = 20;
      private int refTime_;
      /**
       * <code>optional uint32 refTime = 20;</code>
       * @return Whether the refTime field is set.
       */
      @Override
      public boolean hasRefTime() {
        // refTime's presence sits at bit 0x00040000, right after maxEnableTimeInSeconds' bit,
        // because the repeated field in between takes none.
        return ((bitField0_ & 0x00040000) != 0);
      }
      /**
       * <code>optional uint32 refTime = 20;</code>
       * @return The refTime.
       */
      @Override
      public int getRefTime() {
        return refTime_;
      }

      /**
       * Tri-state cache for isInitialized: -1 not yet checked, 0 known to be missing a required
       * field, 1 known complete.
       */
      private byte memoizedIsInitialized = -1;
      @Override
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
      }

      /**
       * Writes each present field in ascending field number and skips absent ones, then appends
       * unknown fields. mbusFrameData is written between field 18 and refTime (field 20), one tag
       * per element. The byte count produced here must equal getSerializedSize, which walks the
       * same fields in the same order.
       */
      @Override
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        if (((bitField0_ & 0x00000001) != 0)) {
          output.writeUInt32(1, cmdReqFlags_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
          output.writeUInt32(2, cmdResultCode_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
          output.writeUInt32(3, address_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
          output.writeUInt32(4, cmdCnt_);
        }
        if (((bitField0_ & 0x00000010) != 0)) {
          output.writeUInt32(5, maxDuration_);
        }
        if (((bitField0_ & 0x00000020) != 0)) {
          output.writeUInt32(6, rssi_);
        }
        if (((bitField0_ & 0x00000040) != 0)) {
          // Written whenever the has-bit is set, even for an empty ByteString, so an empty but
          // present frame stays present after a round trip.
          output.writeBytes(7, mbusFrame_);
        }
        if (((bitField0_ & 0x00000080) != 0)) {
          output.writeUInt32(8, readOptions_);
        }
        if (((bitField0_ & 0x00000100) != 0)) {
          output.writeBytes(9, addressWildcard_);
        }
        if (((bitField0_ & 0x00000200) != 0)) {
          output.writeFixed32(10, mbusLocalTime_);
        }
        if (((bitField0_ & 0x00000400) != 0)) {
          output.writeUInt32(11, deviceEntryLen_);
        }
        if (((bitField0_ & 0x00000800) != 0)) {
          output.writeBytes(12, deviceEntry_);
        }
        if (((bitField0_ & 0x00001000) != 0)) {
          output.writeUInt32(13, retryErr_);
        }
        if (((bitField0_ & 0x00002000) != 0)) {
          output.writeUInt32(14, retryMax_);
        }
        if (((bitField0_ & 0x00004000) != 0)) {
          output.writeUInt32(15, retryBusy_);
        }
        if (((bitField0_ & 0x00008000) != 0)) {
          output.writeUInt32(16, retryDelay_);
        }
        if (((bitField0_ & 0x00010000) != 0)) {
          output.writeUInt32(17, retryProfile_);
        }
        if (((bitField0_ & 0x00020000) != 0)) {
          output.writeUInt32(18, maxEnableTimeInSeconds_);
        }
        // No has-bit test: the loop simply runs zero times for an empty list, so nothing is
        // written for it.
        for (int i = 0; i < mbusFrameData_.size(); i++) {
          output.writeBytes(19, mbusFrameData_.get(i));
        }
        if (((bitField0_ & 0x00040000) != 0)) {
          output.writeUInt32(20, refTime_);
        }
        unknownFields.writeTo(output);
      }

      /**
       * Sums the encoded size of each present field in writeTo's order and caches it in
       * memoizedSize, where -1 means not yet computed; the message cannot change, so the cached
       * value stays correct. For example, cmdReqFlags = 300 alone costs 1 tag byte plus 2 varint
       * bytes, so the size is 3.
       */
      @Override
      public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) != 0)) {
          // computeUInt32Size counts one tag byte plus the varint length of the value: 0 to 127
          // take 1 byte, 128 to 16383 take 2, and negative ints, treated as unsigned, take 5.
          size += CodedOutputStream
            .computeUInt32Size(1, cmdReqFlags_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(2, cmdResultCode_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(3, address_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(4, cmdCnt_);
        }
        if (((bitField0_ & 0x00000010) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(5, maxDuration_);
        }
        if (((bitField0_ & 0x00000020) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(6, rssi_);
        }
        if (((bitField0_ & 0x00000040) != 0)) {
          // A bytes field costs its tag byte, a length varint and the content, so a 10-byte frame
          // costs 1+1+10 = 12, and an empty but present frame still costs 2.
          size += CodedOutputStream
            .computeBytesSize(7, mbusFrame_);
        }
        if (((bitField0_ & 0x00000080) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(8, readOptions_);
        }
        if (((bitField0_ & 0x00000100) != 0)) {
          size += CodedOutputStream
            .computeBytesSize(9, addressWildcard_);
        }
        if (((bitField0_ & 0x00000200) != 0)) {
          // fixed32 costs 5 bytes whenever present: 1 tag byte and 4 value bytes, independent of
          // the value.
          size += CodedOutputStream
            .computeFixed32Size(10, mbusLocalTime_);
        }
        if (((bitField0_ & 0x00000400) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(11, deviceEntryLen_);
        }
        if (((bitField0_ & 0x00000800) != 0)) {
          size += CodedOutputStream
            .computeBytesSize(12, deviceEntry_);
        }
        if (((bitField0_ & 0x00001000) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(13, retryErr_);
        }
        if (((bitField0_ & 0x00002000) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(14, retryMax_);
        }
        if (((bitField0_ & 0x00004000) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(15, retryBusy_);
        }
        if (((bitField0_ & 0x00008000) != 0)) {
          // Field 16's tag is 128, which needs two bytes, so retryDelay = 1 costs 3 bytes, one
          // more than the same value in field 15.
          size += CodedOutputStream
            .computeUInt32Size(16, retryDelay_);
        }
        if (((bitField0_ & 0x00010000) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(17, retryProfile_);
        }
        if (((bitField0_ & 0x00020000) != 0)) {
          size += CodedOutputStream
            .computeUInt32Size(18, maxEnableTimeInSeconds_);
        }
        {
          // For the repeated bytes field each element costs its length prefix plus its content;
          // the tags are added separately just below.
          int dataSize = 0;
          for (int i = 0; i < mbusFrameData_.size(); i++) {
            dataSize += CodedOutputStream
              .computeBytesSizeNoTag(mbusFrameData_.get(i));
          }
          size += dataSize;
          // Tag 154 needs two varint bytes, hence 2 per element. Two 3-byte entries give (1+3)*2 =
          // 8 data bytes plus 2*2 = 4 tag bytes, 12 bytes in all.
          size += 2 * getMbusFrameDataList().size();
        }
        if (((bitField0_ & 0x00040000) != 0)) {
          // refTime's tag 160 (20*8) also takes two bytes, so even refTime = 0 costs 3 bytes when
          // present.
          size += CodedOutputStream
            .computeUInt32Size(20, refTime_);
        }
        // Unknown fields are written back by writeTo, so their size is counted too.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
      }

      /**
       * Two parameter messages are equal when each field has the same presence and, where present,
       * the same value, the mbusFrameData lists match element by element in order, and the unknown
       * fields match. A field set to 0 is therefore not equal to the same field left unset.
       */
      @Override
      public boolean equals(final Object obj) {
        if (obj == this) {
         return true;
        }
        if (!(obj instanceof com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam)) {
          // An argument of another type goes to the base-class comparison rather than returning
          // false directly.
          return super.equals(obj);
        }
        com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam other = (com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam) obj;

        // Presence is compared before values, so an unset field and one set to its default value
        // make the messages differ.
        if (hasCmdReqFlags() != other.hasCmdReqFlags()) return false;
        if (hasCmdReqFlags()) {
          if (getCmdReqFlags()
              != other.getCmdReqFlags()) return false;
        }
        if (hasCmdResultCode() != other.hasCmdResultCode()) return false;
        if (hasCmdResultCode()) {
          if (getCmdResultCode()
              != other.getCmdResultCode()) return false;
        }
        if (hasAddress() != other.hasAddress()) return false;
        if (hasAddress()) {
          if (getAddress()
              != other.getAddress()) return false;
        }
        if (hasCmdCnt() != other.hasCmdCnt()) return false;
        if (hasCmdCnt()) {
          if (getCmdCnt()
              != other.getCmdCnt()) return false;
        }
        if (hasMaxDuration() != other.hasMaxDuration()) return false;
        if (hasMaxDuration()) {
          if (getMaxDuration()
              != other.getMaxDuration()) return false;
        }
        if (hasRssi() != other.hasRssi()) return false;
        if (hasRssi()) {
          if (getRssi()
              != other.getRssi()) return false;
        }
        if (hasMbusFrame() != other.hasMbusFrame()) return false;
        if (hasMbusFrame()) {
          // ByteString equality compares contents, so two separately parsed but identical frames
          // are equal.
          if (!getMbusFrame()
              .equals(other.getMbusFrame())) return false;
        }
        if (hasReadOptions() != other.hasReadOptions()) return false;
        if (hasReadOptions()) {
          if (getReadOptions()
              != other.getReadOptions()) return false;
        }
        if (hasAddressWildcard() != other.hasAddressWildcard()) return false;
        if (hasAddressWildcard()) {
          if (!getAddressWildcard()
              .equals(other.getAddressWildcard())) return false;
        }
        if (hasMbusLocalTime() != other.hasMbusLocalTime()) return false;
        if (hasMbusLocalTime()) {
          if (getMbusLocalTime()
              != other.getMbusLocalTime()) return false;
        }
        if (hasDeviceEntryLen() != other.hasDeviceEntryLen()) return false;
        if (hasDeviceEntryLen()) {
          if (getDeviceEntryLen()
              != other.getDeviceEntryLen()) return false;
        }
        if (hasDeviceEntry() != other.hasDeviceEntry()) return false;
        if (hasDeviceEntry()) {
          if (!getDeviceEntry()
              .equals(other.getDeviceEntry())) return false;
        }
        if (hasRetryErr() != other.hasRetryErr()) return false;
        if (hasRetryErr()) {
          if (getRetryErr()
              != other.getRetryErr()) return false;
        }
        if (hasRetryMax() != other.hasRetryMax()) return false;
        if (hasRetryMax()) {
          if (getRetryMax()
              != other.getRetryMax()) return false;
        }
        if (hasRetryBusy() != other.hasRetryBusy()) return false;
        if (hasRetryBusy()) {
          if (getRetryBusy()
              != other.getRetryBusy()) return false;
        }
        if (hasRetryDelay() != other.hasRetryDelay()) return false;
        if (hasRetryDelay()) {
          if (getRetryDelay()
              != other.getRetryDelay()) return false;
        }
        if (hasRetryProfile() != other.hasRetryProfile()) return false;
        if (hasRetryProfile()) {
          if (getRetryProfile()
              != other.getRetryProfile()) return false;
        }
        if (hasMaxEnableTimeInSeconds() != other.hasMaxEnableTimeInSeconds()) return false;
        if (hasMaxEnableTimeInSeconds()) {
          if (getMaxEnableTimeInSeconds()
              != other.getMaxEnableTimeInSeconds()) return false;
        }
        // Compared without any has-check, since a list with no entries is the same whether it was
        // never sent or was cleared.
        if (!getMbusFrameDataList()
            .equals(other.getMbusFrameDataList())) return false;
        if (hasRefTime() != other.hasRefTime()) return false;
        if (hasRefTime()) {
          if (getRefTime()
              != other.getRefTime()) return false;
        }
        // Unrecognized wire data counts: messages that differ only in unknown fields are not
        // equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
      }

      /**
       * Mixes the descriptor and each present field's number and value with fixed multipliers,
       * then the unknown fields, and caches the result in memoizedHashCode. int arithmetic wraps
       * on overflow, which is harmless for hashing. A hash that happens to come out as 0 looks
       * uncached and is recomputed on every call.
       */
      @Override
      public int hashCode() {
        if (memoizedHashCode != 0) {
          return memoizedHashCode;
        }
        int hash = 41;
        // Starting from 41 and folding in the descriptor makes messages of different types with
        // similar field values tend to hash apart.
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasCmdReqFlags()) {
          // Each present field adds 37*hash plus its field number, then 53*hash plus its value;
          // with only cmdReqFlags = 5 set and h after the descriptor step, the running value
          // becomes 53*(37*h + 1) + 5 before the unknown fields are mixed in.
          hash = (37 * hash) + CMDREQFLAGS_FIELD_NUMBER;
          hash = (53 * hash) + getCmdReqFlags();
        }
        if (hasCmdResultCode()) {
          hash = (37 * hash) + CMDRESULTCODE_FIELD_NUMBER;
          hash = (53 * hash) + getCmdResultCode();
        }
        if (hasAddress()) {
          hash = (37 * hash) + ADDRESS_FIELD_NUMBER;
          hash = (53 * hash) + getAddress();
        }
        if (hasCmdCnt()) {
          hash = (37 * hash) + CMDCNT_FIELD_NUMBER;
          hash = (53 * hash) + getCmdCnt();
        }
        if (hasMaxDuration()) {
          hash = (37 * hash) + MAXDURATION_FIELD_NUMBER;
          hash = (53 * hash) + getMaxDuration();
        }
        if (hasRssi()) {
          hash = (37 * hash) + RSSI_FIELD_NUMBER;
          hash = (53 * hash) + getRssi();
        }
        if (hasMbusFrame()) {
          hash = (37 * hash) + MBUSFRAME_FIELD_NUMBER;
          hash = (53 * hash) + getMbusFrame().hashCode();
        }
        if (hasReadOptions()) {
          hash = (37 * hash) + READOPTIONS_FIELD_NUMBER;
          hash = (53 * hash) + getReadOptions();
        }
        if (hasAddressWildcard()) {
          hash = (37 * hash) + ADDRESSWILDCARD_FIELD_NUMBER;
          hash = (53 * hash) + getAddressWildcard().hashCode();
        }
        if (hasMbusLocalTime()) {
          hash = (37 * hash) + MBUSLOCALTIME_FIELD_NUMBER;
          hash = (53 * hash) + getMbusLocalTime();
        }
        if (hasDeviceEntryLen()) {
          hash = (37 * hash) + DEVICEENTRYLEN_FIELD_NUMBER;
          hash = (53 * hash) + getDeviceEntryLen();
        }
        if (hasDeviceEntry()) {
          hash = (37 * hash) + DEVICEENTRY_FIELD_NUMBER;
          hash = (53 * hash) + getDeviceEntry().hashCode();
        }
        if (hasRetryErr()) {
          hash = (37 * hash) + RETRYERR_FIELD_NUMBER;
          hash = (53 * hash) + getRetryErr();
        }
        if (hasRetryMax()) {
          hash = (37 * hash) + RETRYMAX_FIELD_NUMBER;
          hash = (53 * hash) + getRetryMax();
        }
        if (hasRetryBusy()) {
          hash = (37 * hash) + RETRYBUSY_FIELD_NUMBER;
          hash = (53 * hash) + getRetryBusy();
        }
        if (hasRetryDelay()) {
          hash = (37 * hash) + RETRYDELAY_FIELD_NUMBER;
          hash = (53 * hash) + getRetryDelay();
        }
        if (hasRetryProfile()) {
          hash = (37 * hash) + RETRYPROFILE_FIELD_NUMBER;
          hash = (53 * hash) + getRetryProfile();
        }
        if (hasMaxEnableTimeInSeconds()) {
          hash = (37 * hash) + MAXENABLETIMEINSECONDS_FIELD_NUMBER;
          hash = (53 * hash) + getMaxEnableTimeInSeconds();
        }
        // An empty list contributes nothing, matching equals, which treats an empty list the same
        // as an absent one.
        if (getMbusFrameDataCount() > 0) {
          hash = (37 * hash) + MBUSFRAMEDATA_FIELD_NUMBER;
          hash = (53 * hash) + getMbusFrameDataList().hashCode();
        }
        if (hasRefTime()) {
          hash = (37 * hash) + REFTIME_FIELD_NUMBER;
          hash = (53 * hash) + getRefTime();
        }
        // Unknown fields are folded in last with factor 29, so they affect the hash just as they
        // affect equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
      }

      /**
       * The in-memory parseFrom overloads go through PARSER and throw
       * InvalidProtocolBufferException on malformed input; CommandParam has no required fields, so
       * the library's completeness check after parsing does not reject anything.
       */
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      /**
       * The stream overloads use parseWithIOException so a failure while reading the stream
       * reaches the caller as the original IOException rather than a wrapped one.
       */
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(InputStream input)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }
      /**
       * Reads a varint length and then exactly that many bytes as one message, so several messages
       * can follow each other on one stream; returns null when the stream is already at its end.
       */
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseDelimitedFrom(InputStream input)
          throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(
          CodedInputStream input)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      @Override
      public Builder newBuilderForType() { return newBuilder(); }
      /**
       * Starts from the default instance, so the new builder has every field absent and an empty
       * list.
       */
      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }
      public static Builder newBuilder(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam prototype) {
        // Copies the prototype's present fields and list into a fresh builder; the prototype
        // itself is not changed.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }
      @Override
      public Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a bare builder; any other message
        // is merged in, and later builder edits cannot reach this message because shared lists are
        // copied before any write.
        return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
      }

      /**
       * Builder tied to a parent so edits made through it tell the parent builder it has changed.
       */
      @Override
      protected Builder newBuilderForType(
          BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Protobuf type {@code pocProtocolBuffers.MbssFrame.CommandParam}
       */
      public static final class Builder extends
          GeneratedMessageV3.Builder<Builder> implements
          // @@protoc_insertion_point(builder_implements:pocProtocolBuffers.MbssFrame.CommandParam)
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParamOrBuilder {
        public static final Descriptors.Descriptor
            getDescriptor() {
          return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_CommandParam_descriptor;
        }

        @Override
        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
          return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_CommandParam_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.class, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.Builder.class);
        }

        // Construct using com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.newBuilder()
        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(
            BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
          if (com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.alwaysUseFieldBuilders) {
          }
        }
        /**
         * Resets every field to its default and drops its bit, including 0x00080000 for refTime
         * and 0x00040000, which in this builder means mbusFrameData_ is a private list; after
         * clear the list is the shared empty list again.
         */
        @Override
        public Builder clear() {
          super.clear();
          cmdReqFlags_ = 0;
          bitField0_ = (bitField0_ & ~0x00000001);
          cmdResultCode_ = 0;
          bitField0_ = (bitField0_ & ~0x00000002);
          address_ = 0;
          bitField0_ = (bitField0_ & ~0x00000004);
          cmdCnt_ = 0;
          bitField0_ = (bitField0_ & ~0x00000008);
          maxDuration_ = 0;
          bitField0_ = (bitField0_ & ~0x00000010);
          rssi_ = 0;
          bitField0_ = (bitField0_ & ~0x00000020);
          mbusFrame_ = ByteString.EMPTY;
          bitField0_ = (bitField0_ & ~0x00000040);
          readOptions_ = 0;
          bitField0_ = (bitField0_ & ~0x00000080);
          addressWildcard_ = ByteString.EMPTY;
          bitField0_ = (bitField0_ & ~0x00000100);
          mbusLocalTime_ = 0;
          bitField0_ = (bitField0_ & ~0x00000200);
          deviceEntryLen_ = 0;
          bitField0_ = (bitField0_ & ~0x00000400);
          deviceEntry_ = ByteString.EMPTY;
          bitField0_ = (bitField0_ & ~0x00000800);
          retryErr_ = 0;
          bitField0_ = (bitField0_ & ~0x00001000);
          retryMax_ = 0;
          bitField0_ = (bitField0_ & ~0x00002000);
          retryBusy_ = 0;
          bitField0_ = (bitField0_ & ~0x00004000);
          retryDelay_ = 0;
          bitField0_ = (bitField0_ & ~0x00008000);
          retryProfile_ = 0;
          bitField0_ = (bitField0_ & ~0x00010000);
          maxEnableTimeInSeconds_ = 0;
          bitField0_ = (bitField0_ & ~0x00020000);
          mbusFrameData_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00040000);
          refTime_ = 0;
          bitField0_ = (bitField0_ & ~0x00080000);
          return this;
        }

        @Override
        public Descriptors.Descriptor
            getDescriptorForType() {
          return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_CommandParam_descriptor;
        }

        @Override
        public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam getDefaultInstanceForType() {
          return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.getDefaultInstance();
        }

        /**
         * Calls buildPartial and then checks required fields; this type has none, so build and
         * buildPartial produce the same message.
         */
        @Override
        public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam build() {
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        /**
         * Creates the message and copies each field whose builder bit is set, building a fresh
         * has-bit word for the result. Bytes fields are copied even when unset, since unset ones
         * hold EMPTY and their absence is carried by the missing bit.
         */
        @Override
        public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam buildPartial() {
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam result = new com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam(this);
          // from_ is the builder's flag word and to_ the message's; they differ only in where
          // refTime's bit sits and in the list bit, which the message does not carry.
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) != 0)) {
            result.cmdReqFlags_ = cmdReqFlags_;
            to_bitField0_ |= 0x00000001;
          }
          if (((from_bitField0_ & 0x00000002) != 0)) {
            result.cmdResultCode_ = cmdResultCode_;
            to_bitField0_ |= 0x00000002;
          }
          if (((from_bitField0_ & 0x00000004) != 0)) {
            result.address_ = address_;
            to_bitField0_ |= 0x00000004;
          }
          if (((from_bitField0_ & 0x00000008) != 0)) {
            result.cmdCnt_ = cmdCnt_;
            to_bitField0_ |= 0x00000008;
          }
          if (((from_bitField0_ & 0x00000010) != 0)) {
            result.maxDuration_ = maxDuration_;
            to_bitField0_ |= 0x00000010;
          }
          if (((from_bitField0_ & 0x00000020) != 0)) {
            result.rssi_ = rssi_;
            to_bitField0_ |= 0x00000020;
          }
          if (((from_bitField0_ & 0x00000040) != 0)) {
            to_bitField0_ |= 0x00000040;
          }
          result.mbusFrame_ = mbusFrame_;
          if (((from_bitField0_ & 0x00000080) != 0)) {
            result.readOptions_ = readOptions_;
            to_bitField0_ |= 0x00000080;
          }
          if (((from_bitField0_ & 0x00000100) != 0)) {
            to_bitField0_ |= 0x00000100;
          }
          result.addressWildcard_ = addressWildcard_;
          if (((from_bitField0_ & 0x00000200) != 0)) {
            result.mbusLocalTime_ = mbusLocalTime_;
            to_bitField0_ |= 0x00000200;
          }
          if (((from_bitField0_ & 0x00000400) != 0)) {
            result.deviceEntryLen_ = deviceEntryLen_;
            to_bitField0_ |= 0x00000400;
          }
          if (((from_bitField0_ & 0x00000800) != 0)) {
            to_bitField0_ |= 0x00000800;
          }
          result.deviceEntry_ = deviceEntry_;
          if (((from_bitField0_ & 0x00001000) != 0)) {
            result.retryErr_ = retryErr_;
            to_bitField0_ |= 0x00001000;
          }
          if (((from_bitField0_ & 0x00002000) != 0)) {
            result.retryMax_ = retryMax_;
            to_bitField0_ |= 0x00002000;
          }
          if (((from_bitField0_ & 0x00004000) != 0)) {
            result.retryBusy_ = retryBusy_;
            to_bitField0_ |= 0x00004000;
          }
          if (((from_bitField0_ & 0x00008000) != 0)) {
            result.retryDelay_ = retryDelay_;
            to_bitField0_ |= 0x00008000;
          }
          if (((from_bitField0_ & 0x00010000) != 0)) {
            result.retryProfile_ = retryProfile_;
            to_bitField0_ |= 0x00010000;
          }
          if (((from_bitField0_ & 0x00020000) != 0)) {
            result.maxEnableTimeInSeconds_ = maxEnableTimeInSeconds_;
            to_bitField0_ |= 0x00020000;
          }
          // Hands the list to the message: freezes it and clears the builder's mutable bit, so a
          // later add on this builder copies first and leaves the built message unchanged.
          if (((bitField0_ & 0x00040000) != 0)) {
            mbusFrameData_ = java.util.Collections.unmodifiableList(mbusFrameData_);
            bitField0_ = (bitField0_ & ~0x00040000);
          }
          result.mbusFrameData_ = mbusFrameData_;
          // Builder bit 0x00080000 for refTime becomes message bit 0x00040000; these two positions
          // must stay in step with the has-methods on both sides.
          if (((from_bitField0_ & 0x00080000) != 0)) {
            result.refTime_ = refTime_;
            to_bitField0_ |= 0x00040000;
          }
          result.bitField0_ = to_bitField0_;
          onBuilt();
          return result;
        }

        @Override
        public Builder clone() {
          return super.clone();
        }
        @Override
        public Builder setField(
            Descriptors.FieldDescriptor field,
            Object value) {
          return super.setField(field, value);
        }
        @Override
        public Builder clearField(
            Descriptors.FieldDescriptor field) {
          return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
            Descriptors.OneofDescriptor oneof) {
          return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
            Descriptors.FieldDescriptor field,
            int index, Object value) {
          return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
            Descriptors.FieldDescriptor field,
            Object value) {
          return super.addRepeatedField(field, value);
        }
        /**
         * A CommandParam takes the typed merge below; any other message goes to the base class's
         * descriptor-driven merge.
         */
        @Override
        public Builder mergeFrom(Message other) {
          if (other instanceof com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam) {
            return mergeFrom((com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        /**
         * Copies every field that is present in other over this builder's value and leaves fields
         * absent in other untouched; mbusFrameData entries are appended, not replaced. Merging the
         * default instance returns at once, as it has nothing set.
         */
        public Builder mergeFrom(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam other) {
          if (other == com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.getDefaultInstance()) return this;
          if (other.hasCmdReqFlags()) {
            setCmdReqFlags(other.getCmdReqFlags());
          }
          if (other.hasCmdResultCode()) {
            setCmdResultCode(other.getCmdResultCode());
          }
          if (other.hasAddress()) {
            setAddress(other.getAddress());
          }
          if (other.hasCmdCnt()) {
            setCmdCnt(other.getCmdCnt());
          }
          if (other.hasMaxDuration()) {
            setMaxDuration(other.getMaxDuration());
          }
          if (other.hasRssi()) {
            setRssi(other.getRssi());
          }
          if (other.hasMbusFrame()) {
            setMbusFrame(other.getMbusFrame());
          }
          if (other.hasReadOptions()) {
            setReadOptions(other.getReadOptions());
          }
          if (other.hasAddressWildcard()) {
            setAddressWildcard(other.getAddressWildcard());
          }
          if (other.hasMbusLocalTime()) {
            setMbusLocalTime(other.getMbusLocalTime());
          }
          if (other.hasDeviceEntryLen()) {
            setDeviceEntryLen(other.getDeviceEntryLen());
          }
          if (other.hasDeviceEntry()) {
            setDeviceEntry(other.getDeviceEntry());
          }
          if (other.hasRetryErr()) {
            setRetryErr(other.getRetryErr());
          }
          if (other.hasRetryMax()) {
            setRetryMax(other.getRetryMax());
          }
          if (other.hasRetryBusy()) {
            setRetryBusy(other.getRetryBusy());
          }
          if (other.hasRetryDelay()) {
            setRetryDelay(other.getRetryDelay());
          }
          if (other.hasRetryProfile()) {
            setRetryProfile(other.getRetryProfile());
          }
          if (other.hasMaxEnableTimeInSeconds()) {
            setMaxEnableTimeInSeconds(other.getMaxEnableTimeInSeconds());
          }
          if (!other.mbusFrameData_.isEmpty()) {
            // If this builder holds no entries it shares other's frozen list and clears its
            // mutable bit, so the copy is put off until a write; otherwise it copies first and
            // then appends. Merging a list [a] into a builder holding [b] gives [b, a].
            if (mbusFrameData_.isEmpty()) {
              mbusFrameData_ = other.mbusFrameData_;
              bitField0_ = (bitField0_ & ~0x00040000);
            } else {
              ensureMbusFrameDataIsMutable();
              mbusFrameData_.addAll(other.mbusFrameData_);
            }
            onChanged();
          }
          if (other.hasRefTime()) {
            setRefTime(other.getRefTime());
          }
          // Unknown fields from other are merged in as well, so they reach the next built message.
          this.mergeUnknownFields(other.unknownFields);
          onChanged();
          return this;
        }

        /**
         * No required fields exist in this type, so a builder in any state counts as complete.
         */
        @Override
        public final boolean isInitialized() {
          return true;
        }

        /**
         * Parses a whole message and then merges it into this builder. On a parse error the
         * partially read message is still merged in the finally block before the IOException is
         * rethrown, so the builder keeps whatever arrived before the failure.
         */
        @Override
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam) e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        /**
         * Builder flags: bits 0x1 to 0x20000 are has-bits for fields 1 to 18, 0x40000 says
         * mbusFrameData_ is a private ArrayList this builder may write, and 0x80000 is the refTime
         * has-bit.
         */
        private int bitField0_;

        private int cmdReqFlags_ ;
        /**
         * <code>optional uint32 cmdReqFlags = 1;</code>
         * @return Whether the cmdReqFlags field is set.
         */
        @Override
        public boolean hasCmdReqFlags() {
          return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * <code>optional uint32 cmdReqFlags = 1;</code>
         * @return The cmdReqFlags.
         */
        @Override
        public int getCmdReqFlags() {
          return cmdReqFlags_;
        }
        /**
         * <code>optional uint32 cmdReqFlags = 1;</code>
         * @param value The cmdReqFlags to set.
         * @return This builder for chaining.
         */
        public Builder setCmdReqFlags(int value) {
          // Any int is accepted; negative values are written as large unsigned numbers, so -1
          // stands for 4294967295 and costs five varint bytes on the wire.
          bitField0_ |= 0x00000001;
          cmdReqFlags_ = value;
          // Tells a parent builder, if there is one, that this builder has changed.
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 cmdReqFlags = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearCmdReqFlags() {
          // Drops the has-bit and zeroes the value, so getCmdReqFlags returns 0 and writeTo omits
          // the field.
          bitField0_ = (bitField0_ & ~0x00000001);
          cmdReqFlags_ = 0;
          onChanged();
          return this;
        }

        private int cmdResultCode_ ;
        /**
         * <code>optional uint32 cmdResultCode = 2;</code>
         * @return Whether the cmdResultCode field is set.
         */
        @Override
        public boolean hasCmdResultCode() {
          return ((bitField0_ & 0x00000002) != 0);
        }
        /**
         * <code>optional uint32 cmdResultCode = 2;</code>
         * @return The cmdResultCode.
         */
        @Override
        public int getCmdResultCode() {
          return cmdResultCode_;
        }
        /**
         * <code>optional uint32 cmdResultCode = 2;</code>
         * @param value The cmdResultCode to set.
         * @return This builder for chaining.
         */
        public Builder setCmdResultCode(int value) {
          bitField0_ |= 0x00000002;
          cmdResultCode_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 cmdResultCode = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearCmdResultCode() {
          bitField0_ = (bitField0_ & ~0x00000002);
          cmdResultCode_ = 0;
          onChanged();
          return this;
        }

        private int address_ ;
        /**
         * <code>optional uint32 address = 3;</code>
         * @return Whether the address field is set.
         */
        @Override
        public boolean hasAddress() {
          return ((bitField0_ & 0x00000004) != 0);
        }
        /**
         * <code>optional uint32 address = 3;</code>
         * @return The address.
         */
        @Override
        public int getAddress() {
          return address_;
        }
        /**
         * <code>optional uint32 address = 3;</code>
         * @param value The address to set.
         * @return This builder for chaining.
         */
        public Builder setAddress(int value) {
          // Stored as given with no range check; values 128 and up take two or more varint bytes
          // when written.
          bitField0_ |= 0x00000004;
          address_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 address = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearAddress() {
          bitField0_ = (bitField0_ & ~0x00000004);
          address_ = 0;
          onChanged();
          return this;
        }

        private int cmdCnt_ ;
        /**
         * <code>optional uint32 cmdCnt = 4;</code>
         * @return Whether the cmdCnt field is set.
         */
        @Override
        public boolean hasCmdCnt() {
          return ((bitField0_ & 0x00000008) != 0);
        }
        /**
         * <code>optional uint32 cmdCnt = 4;</code>
         * @return The cmdCnt.
         */
        @Override
        public int getCmdCnt() {
          return cmdCnt_;
        }
        /**
         * <code>optional uint32 cmdCnt = 4;</code>
         * @param value The cmdCnt to set.
         * @return This builder for chaining.
         */
        public Builder setCmdCnt(int value) {
          bitField0_ |= 0x00000008;
          cmdCnt_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 cmdCnt = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearCmdCnt() {
          bitField0_ = (bitField0_ & ~0x00000008);
          cmdCnt_ = 0;
          onChanged();
          return this;
        }

        private int maxDuration_ ;
        /**
         * <code>optional uint32 maxDuration = 5;</code>
         * @return Whether the maxDuration field is set.
         */
        @Override
        public boolean hasMaxDuration() {
          return ((bitField0_ & 0x00000010) != 0);
        }
        /**
         * <code>optional uint32 maxDuration = 5;</code>
         * @return The maxDuration.
         */
        @Override
        public int getMaxDuration() {
          return maxDuration_;
        }
        /**
         * <code>optional uint32 maxDuration = 5;</code>
         * @param value The maxDuration to set.
         * @return This builder for chaining.
         */
        public Builder setMaxDuration(int value) {
          bitField0_ |= 0x00000010;
          maxDuration_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 maxDuration = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearMaxDuration() {
          bitField0_ = (bitField0_ & ~0x00000010);
          maxDuration_ = 0;
          onChanged();
          return this;
        }

        private int rssi_ ;
        /**
         * <code>optional uint32 rssi = 6;</code>
         * @return Whether the rssi field is set.
         */
        @Override
        public boolean hasRssi() {
          return ((bitField0_ & 0x00000020) != 0);
        }
        /**
         * <code>optional uint32 rssi = 6;</code>
         * @return The rssi.
         */
        @Override
        public int getRssi() {
          return rssi_;
        }
        /**
         * <code>optional uint32 rssi = 6;</code>
         * @param value The rssi to set.
         * @return This builder for chaining.
         */
        public Builder setRssi(int value) {
          // Stored as an unsigned 32-bit value on the wire; a negative int is written as its
          // unsigned equivalent in five bytes.
          bitField0_ |= 0x00000020;
          rssi_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 rssi = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearRssi() {
          bitField0_ = (bitField0_ & ~0x00000020);
          rssi_ = 0;
          onChanged();
          return this;
        }

        private ByteString mbusFrame_ = ByteString.EMPTY;
        /**
         * <code>optional bytes mbusFrame = 7;</code>
         * @return Whether the mbusFrame field is set.
         */
        @Override
        public boolean hasMbusFrame() {
          return ((bitField0_ & 0x00000040) != 0);
        }
        /**
         * <code>optional bytes mbusFrame = 7;</code>
         * @return The mbusFrame.
         */
        @Override
        public ByteString getMbusFrame() {
          return mbusFrame_;
        }
        /**
         * <code>optional bytes mbusFrame = 7;</code>
         * @param value The mbusFrame to set.
         * @return This builder for chaining.
         */
        public Builder setMbusFrame(ByteString value) {
          // Null is rejected with NullPointerException; clearMbusFrame is the way to unset the
          // field. An empty ByteString is a legal value and, unlike an unset field, is written
          // out.
          if (value == null) {
            throw new NullPointerException();
          }
          bitField0_ |= 0x00000040;
          mbusFrame_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional bytes mbusFrame = 7;</code>
         * @return This builder for chaining.
         */
        public Builder clearMbusFrame() {
          bitField0_ = (bitField0_ & ~0x00000040);
          // Resets to the default instance's value, which is ByteString.EMPTY, so the getter stays
          // non-null after clearing.
          mbusFrame_ = getDefaultInstance().getMbusFrame();
          onChanged();
          return this;
        }

        private int readOptions_ ;
        /**
         * <code>optional uint32 readOptions = 8;</code>
         * @return Whether the readOptions field is set.
         */
        @Override
        public boolean hasReadOptions() {
          return ((bitField0_ & 0x00000080) != 0);
        }
        /**
         * <code>optional uint32 readOptions = 8;</code>
         * @return The readOptions.
         */
        @Override
        public int getReadOptions() {
          return readOptions_;
        }
        /**
         * <code>optional uint32 readOptions = 8;</code>
         * @param value The readOptions to set.
         * @return This builder for chaining.
         */
        public Builder setReadOptions(int value) {
          bitField0_ |= 0x00000080;
          readOptions_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 readOptions = 8;</code>
         * @return This builder for chaining.
         */
        public Builder clearReadOptions() {
          bitField0_ = (bitField0_ & ~0x00000080);
          readOptions_ = 0;
          onChanged();
          return this;
        }

        private ByteString addressWildcard_ = ByteString.EMPTY;
        /**
         * <code>optional bytes addressWildcard = 9;</code>
         * @return Whether the addressWildcard field is set.
         */
        @Override
        public boolean hasAddressWildcard() {
          return ((bitField0_ & 0x00000100) != 0);
        }
        /**
         * <code>optional bytes addressWildcard = 9;</code>
         * @return The addressWildcard.
         */
        @Override
        public ByteString getAddressWildcard() {
          return addressWildcard_;
        }
        /**
         * <code>optional bytes addressWildcard = 9;</code>
         * @param value The addressWildcard to set.
         * @return This builder for chaining.
         */
        public Builder setAddressWildcard(ByteString value) {
          // Same rule as setMbusFrame: null throws, an empty ByteString marks the field present
          // with no content.
          if (value == null) {
            throw new NullPointerException();
          }
          bitField0_ |= 0x00000100;
          addressWildcard_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional bytes addressWildcard = 9;</code>
         * @return This builder for chaining.
         */
        public Builder clearAddressWildcard() {
          bitField0_ = (bitField0_ & ~0x00000100);
          addressWildcard_ = getDefaultInstance().getAddressWildcard();
          onChanged();
          return this;
        }

        private int mbusLocalTime_ ;
        /**
         * <code>optional fixed32 mbusLocalTime = 10;</code>
         * @return Whether the mbusLocalTime field is set.
         */
        @Override
        public boolean hasMbusLocalTime() {
          return ((bitField0_ & 0x00000200) != 0);
        }
        /**
         * <code>optional fixed32 mbusLocalTime = 10;</code>
         * @return The mbusLocalTime.
         */
        @Override
        public int getMbusLocalTime() {
          return mbusLocalTime_;
        }
        /**
         * <code>optional fixed32 mbusLocalTime = 10;</code>
         * @param value The mbusLocalTime to set.
         * @return This builder for chaining.
         */
        public Builder setMbusLocalTime(int value) {
          // Stored as given; it is encoded as four bytes whatever the value, so even 0 costs five
          // bytes with its tag.
          bitField0_ |= 0x00000200;
          mbusLocalTime_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional fixed32 mbusLocalTime = 10;</code>
         * @return This builder for chaining.
         */
        public Builder clearMbusLocalTime() {
          bitField0_ = (bitField0_ & ~0x00000200);
          mbusLocalTime_ = 0;
          onChanged();
          return this;
        }

        private int deviceEntryLen_ ;
        /**
         * <code>optional uint32 deviceEntryLen = 11;</code>
         * @return Whether the deviceEntryLen field is set.
         */
        @Override
        public boolean hasDeviceEntryLen() {
          return ((bitField0_ & 0x00000400) != 0);
        }
        /**
         * <code>optional uint32 deviceEntryLen = 11;</code>
         * @return The deviceEntryLen.
         */
        @Override
        public int getDeviceEntryLen() {
          return deviceEntryLen_;
        }
        /**
         * <code>optional uint32 deviceEntryLen = 11;</code>
         * @param value The deviceEntryLen to set.
         * @return This builder for chaining.
         */
        public Builder setDeviceEntryLen(int value) {
          bitField0_ |= 0x00000400;
          deviceEntryLen_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 deviceEntryLen = 11;</code>
         * @return This builder for chaining.
         */
        public Builder clearDeviceEntryLen() {
          bitField0_ = (bitField0_ & ~0x00000400);
          deviceEntryLen_ = 0;
          onChanged();
          return this;
        }

        private ByteString deviceEntry_ = ByteString.EMPTY;
        /**
         * <code>optional bytes deviceEntry = 12;</code>
         * @return Whether the deviceEntry field is set.
         */
        @Override
        public boolean hasDeviceEntry() {
          return ((bitField0_ & 0x00000800) != 0);
        }
        /**
         * <code>optional bytes deviceEntry = 12;</code>
         * @return The deviceEntry.
         */
        @Override
        public ByteString getDeviceEntry() {
          return deviceEntry_;
        }
        /**
         * <code>optional bytes deviceEntry = 12;</code>
         * @param value The deviceEntry to set.
         * @return This builder for chaining.
         */
        public Builder setDeviceEntry(ByteString value) {
          // Null is refused here too; note that deviceEntryLen is a separate field and is not
          // updated when deviceEntry is set.
          if (value == null) {
            throw new NullPointerException();
          }
          bitField0_ |= 0x00000800;
          deviceEntry_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional bytes deviceEntry = 12;</code>
         * @return This builder for chaining.
         */
        public Builder clearDeviceEntry() {
          bitField0_ = (bitField0_ & ~0x00000800);
          deviceEntry_ = getDefaultInstance().getDeviceEntry();
          onChanged();
          return this;
        }

        private int retryErr_ ;
        /**
         * <code>optional uint32 retryErr = 13;</code>
         * @return Whether the retryErr field is set.
         */
        @Override
        public boolean hasRetryErr() {
          return ((bitField0_ & 0x00001000) != 0);
        }
        /**
         * <code>optional uint32 retryErr = 13;</code>
         * @return The retryErr.
         */
        @Override
        public int getRetryErr() {
          return retryErr_;
        }
        /**
         * <code>optional uint32 retryErr = 13;</code>
         * @param value The retryErr to set.
         * @return This builder for chaining.
         */
        public Builder setRetryErr(int value) {
          bitField0_ |= 0x00001000;
          retryErr_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 retryErr = 13;</code>
         * @return This builder for chaining.
         */
        public Builder clearRetryErr() {
          bitField0_ = (bitField0_ & ~0x00001000);
          retryErr_ = 0;
          onChanged();
          return this;
        }

        private int retryMax_ ;
        /**
         * <code>optional uint32 retryMax = 14;</code>
         * @return Whether the retryMax field is set.
         */
        @Override
        public boolean hasRetryMax() {
          return ((bitField0_ & 0x00002000) != 0);
        }
        /**
         * <code>optional uint32 retryMax = 14;</code>
         * @return The retryMax.
         */
        @Override
        public int getRetryMax() {
          return retryMax_;
        }
        /**
         * <code>optional uint32 retryMax = 14;</code>
         * @param value The retryMax to set.
         * @return This builder for chaining.
         */
        public Builder setRetryMax(int value) {
          bitField0_ |= 0x00002000;
          retryMax_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 retryMax = 14;</code>
         * @return This builder for chaining.
         */
        public Builder clearRetryMax() {
          bitField0_ = (bitField0_ & ~0x00002000);
          retryMax_ = 0;
          onChanged();
          return this;
        }

        private int retryBusy_ ;
        /**
         * <code>optional uint32 retryBusy = 15;</code>
         * @return Whether the retryBusy field is set.
         */
        @Override
        public boolean hasRetryBusy() {
          return ((bitField0_ & 0x00004000) != 0);
        }
        /**
         * <code>optional uint32 retryBusy = 15;</code>
         * @return The retryBusy.
         */
        @Override
        public int getRetryBusy() {
          return retryBusy_;
        }
        /**
         * <code>optional uint32 retryBusy = 15;</code>
         * @param value The retryBusy to set.
         * @return This builder for chaining.
         */
        public Builder setRetryBusy(int value) {
          bitField0_ |= 0x00004000;
          retryBusy_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 retryBusy = 15;</code>
         * @return This builder for chaining.
         */
        public Builder clearRetryBusy() {
          bitField0_ = (bitField0_ & ~0x00004000);
          retryBusy_ = 0;
          onChanged();
          return this;
        }

        private int retryDelay_ ;
        /**
         * <code>optional uint32 retryDelay = 16;</code>
         * @return Whether the retryDelay field is set.
         */
        @Override
        public boolean hasRetryDelay() {
          return ((bitField0_ & 0x00008000) != 0);
        }
        /**
         * <code>optional uint32 retryDelay = 16;</code>
         * @return The retryDelay.
         */
        @Override
        public int getRetryDelay() {
          return retryDelay_;
        }
        /**
         * <code>optional uint32 retryDelay = 16;</code>
         * @param value The retryDelay to set.
         * @return This builder for chaining.
         */
        public Builder setRetryDelay(int value) {
          bitField0_ |= 0x00008000;
          retryDelay_ = value;
          // Field 16 and above carry two-byte tags, so setting any of them adds at least three
          // bytes to the serialized size.
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 retryDelay = 16;</code>
         * @return This builder for chaining.
         */
        public Builder clearRetryDelay() {
          bitField0_ = (bitField0_ & ~0x00008000);
          retryDelay_ = 0;
          onChanged();
          return this;
        }

        private int retryProfile_ ;
        /**
         * <code>optional uint32 retryProfile = 17;</code>
         * @return Whether the retryProfile field is set.
         */
        @Override
        public boolean hasRetryProfile() {
          return ((bitField0_ & 0x00010000) != 0);
        }
        /**
         * <code>optional uint32 retryProfile = 17;</code>
         * @return The retryProfile.
         */
        @Override
        public int getRetryProfile() {
          return retryProfile_;
        }
        /**
         * <code>optional uint32 retryProfile = 17;</code>
         * @param value The retryProfile to set.
         * @return This builder for chaining.
         */
        public Builder setRetryProfile(int value) {
          bitField0_ |= 0x00010000;
          retryProfile_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 retryProfile = 17;</code>
         * @return This builder for chaining.
         */
        public Builder clearRetryProfile() {
          bitField0_ = (bitField0_ & ~0x00010000);
          retryProfile_ = 0;
          onChanged();
          return this;
        }

        private int maxEnableTimeInSeconds_ ;
        /**
         * <code>optional uint32 maxEnableTimeInSeconds = 18;</code>
         * @return Whether the maxEnableTimeInSeconds field is set.
         */
        @Override
        public boolean hasMaxEnableTimeInSeconds() {
          return ((bitField0_ & 0x00020000) != 0);
        }
        /**
         * <code>optional uint32 maxEnableTimeInSeconds = 18;</code>
         * @return The maxEnableTimeInSeconds.
         */
        @Override
        public int getMaxEnableTimeInSeconds() {
          return maxEnableTimeInSeconds_;
        }
        /**
         * <code>optional uint32 maxEnableTimeInSeconds = 18;</code>
         * @param value The maxEnableTimeInSeconds to set.
         * @return This builder for chaining.
         */
        public Builder setMaxEnableTimeInSeconds(int value) {
          bitField0_ |= 0x00020000;
          maxEnableTimeInSeconds_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 maxEnableTimeInSeconds = 18;</code>
         * @return This builder for chaining.
         */
        public Builder clearMaxEnableTimeInSeconds() {
          bitField0_ = (bitField0_ & ~0x00020000);
          maxEnableTimeInSeconds_ = 0;
          onChanged();
          return this;
        }

        /**
         * Starts as the shared immutable empty list; ensureMbusFrameDataIsMutable swaps in a
         * private copy before the first write.
         */
        private java.util.List<ByteString> mbusFrameData_ = java.util.Collections.emptyList();
        /**
         * Copy-on-write: while the 0x00040000 bit is clear the current list may be shared with a
         * built message or adopted from another message, so it is copied into a new ArrayList and
         * the bit set; later writes then go to that copy.
         */
        private void ensureMbusFrameDataIsMutable() {
          if (!((bitField0_ & 0x00040000) != 0)) {
            mbusFrameData_ = new java.util.ArrayList<ByteString>(mbusFrameData_);
            bitField0_ |= 0x00040000;
           }
        }
        /**
         * <code>repeated bytes mbusFrameData = 19;</code>
         * @return A list containing the mbusFrameData.
         */
        public java.util.List<ByteString>
            getMbusFrameDataList() {
          // A private list is wrapped read-only so callers cannot bypass the builder's setters; a
          // shared list is already read-only and is returned as is.
          return ((bitField0_ & 0x00040000) != 0) ?
                   java.util.Collections.unmodifiableList(mbusFrameData_) : mbusFrameData_;
        }
        /**
         * <code>repeated bytes mbusFrameData = 19;</code>
         * @return The count of mbusFrameData.
         */
        public int getMbusFrameDataCount() {
          return mbusFrameData_.size();
        }
        /**
         * <code>repeated bytes mbusFrameData = 19;</code>
         * @param index The index of the element to return.
         * @return The mbusFrameData at the given index.
         */
        public ByteString getMbusFrameData(int index) {
          return mbusFrameData_.get(index);
        }
        /**
         * <code>repeated bytes mbusFrameData = 19;</code>
         * @param index The index to set the value at.
         * @param value The mbusFrameData to set.
         * @return This builder for chaining.
         */
        public Builder setMbusFrameData(
            int index, ByteString value) {
          // Null elements are refused, and the index must already exist, because List.set does not
          // grow the list.
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMbusFrameDataIsMutable();
          mbusFrameData_.set(index, value);
          onChanged();
          return this;
        }
        /**
         * <code>repeated bytes mbusFrameData = 19;</code>
         * @param value The mbusFrameData to add.
         * @return This builder for chaining.
         */
        public Builder addMbusFrameData(ByteString value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMbusFrameDataIsMutable();
          // Appends after the current entries, so the order of calls is the order written to the
          // wire.
          mbusFrameData_.add(value);
          onChanged();
          return this;
        }
        /**
         * <code>repeated bytes mbusFrameData = 19;</code>
         * @param values The mbusFrameData to add.
         * @return This builder for chaining.
         */
        public Builder addAllMbusFrameData(
            Iterable<? extends ByteString> values) {
          // Copies the values in after making the list private; the library helper throws
          // NullPointerException for a null element.
          ensureMbusFrameDataIsMutable();
          AbstractMessageLite.Builder.addAll(
              values, mbusFrameData_);
          onChanged();
          return this;
        }
        /**
         * <code>repeated bytes mbusFrameData = 19;</code>
         * @return This builder for chaining.
         */
        public Builder clearMbusFrameData() {
          // Returns to the shared empty list and clears the mutable bit instead of clearing in
          // place, since the current list may be shared with a built message.
          mbusFrameData_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00040000);
          onChanged();
          return this;
        }

        private int refTime_ ;
        /**
         * <code>optional uint32 refTime = 20;</code>
         * @return Whether the refTime field is set.
         */
        @Override
        public boolean hasRefTime() {
          // Checks 0x00080000, the builder-only position of refTime's has-bit.
          return ((bitField0_ & 0x00080000) != 0);
        }
        /**
         * <code>optional uint32 refTime = 20;</code>
         * @return The refTime.
         */
        @Override
        public int getRefTime() {
          return refTime_;
        }
        /**
         * <code>optional uint32 refTime = 20;</code>
         * @param value The refTime to set.
         * @return This builder for chaining.
         */
        public Builder setRefTime(int value) {
          bitField0_ |= 0x00080000;
          refTime_ = value;
          onChanged();
          return this;
        }
        /**
         * <code>optional uint32 refTime = 20;</code>
         * @return This builder for chaining.
         */
        public Builder clearRefTime() {
          bitField0_ = (bitField0_ & ~0x00080000);
          refTime_ = 0;
          onChanged();
          return this;
        }
        @Override
        public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
          // Overridden only to narrow the return type to this Builder, so calls can still be
          // chained.
          return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
          return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:pocProtocolBuffers.MbssFrame.CommandParam)
      }

      // @@protoc_insertion_point(class_scope:pocProtocolBuffers.MbssFrame.CommandParam)
      private static final com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam DEFAULT_INSTANCE;
      static {
        // Shared empty message created once at class load; getDefaultInstance returns it and
        // newBuilder starts from it.
        DEFAULT_INSTANCE = new com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam();
      }

      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      /**
       * Each parse builds a new CommandParam through the private reading constructor; parser() and
       * getParserForType return this same object.
       */
      @Deprecated public static final Parser<CommandParam>
          PARSER = new AbstractParser<CommandParam>() {
        @Override
        public CommandParam parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          // The partial parse skips the required-field check; the library's parseFrom methods run
          // that check on the returned message afterwards.
          return new CommandParam(input, extensionRegistry);
        }
      };

      public static Parser<CommandParam> parser() {
        return PARSER;
      }

      @Override
      public Parser<CommandParam> getParserForType() {
        return PARSER;
      }

      @Override
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
      }

    }
    /**
     * Read-only view of one command, implemented by Command and its Builder: an identifier and a
     * parameter message, both marked required.
     */
    public interface CommandOrBuilder extends
        // @@protoc_insertion_point(interface_extends:pocProtocolBuffers.MbssFrame.Command)
        MessageOrBuilder {

      /**
       * <code>required .pocProtocolBuffers.MbssFrame.Command.CMD_ID cmdId = 1;</code>
       * @return Whether the cmdId field is set.
       */
      boolean hasCmdId();
      /**
       * <code>required .pocProtocolBuffers.MbssFrame.Command.CMD_ID cmdId = 1;</code>
       * @return The cmdId.
       */
      com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID getCmdId();

      /**
       * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
       * @return Whether the commandParam field is set.
       */
      boolean hasCommandParam();
      /**
       * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
       * @return The commandParam.
       */
      com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam getCommandParam();
      /**
       * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
       */
      com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParamOrBuilder getCommandParamOrBuilder();
    }
    /**
     * Protobuf type {@code pocProtocolBuffers.MbssFrame.Command}
     */
    public static final class Command extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:pocProtocolBuffers.MbssFrame.Command)
        CommandOrBuilder {
    private static final long serialVersionUID = 0L;
      // Use Command.newBuilder() to construct.
      private Command(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
      }
      /**
       * cmdId_ holds the raw enum number, 0 by default, which getCmdId maps to
       * MBSS_CMD_GROUP_START_REQ.
       */
      private Command() {
        cmdId_ = 0;
      }

      @Override
      @SuppressWarnings({"unused"})
      protected Object newInstance(
          UnusedPrivateParameter unused) {
        return new Command();
      }

      @Override
      public final UnknownFieldSet
      getUnknownFields() {
        return this.unknownFields;
      }
      /**
       * Reads one Command: tag 8 is the identifier as a varint enum and tag 18 the nested
       * CommandParam as a length-prefixed message; other tags go to unknownFields.
       */
      private Command(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                // Numbers with no CMD_ID constant are not stored in cmdId_: they go to
                // unknownFields under field 1 and hasCmdId stays false, so an unlisted number does
                // not fail the parse. For example 42 leaves cmdId unset and is written back
                // unchanged by writeTo.
                int rawValue = input.readEnum();
                  @SuppressWarnings("deprecation")
                com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID value = com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.CMD_ID.valueOf(rawValue);
                if (value == null) {
                  unknownFields.mergeVarintField(1, rawValue);
                } else {
                  bitField0_ |= 0x00000001;
                  cmdId_ = rawValue;
                }
                break;
              }
              case 18: {
                com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.Builder subBuilder = null;
                // A second commandParam occurrence is merged into the first field by field rather
                // than replacing it, so fields set only in the earlier occurrence survive.
                if (((bitField0_ & 0x00000002) != 0)) {
                  subBuilder = commandParam_.toBuilder();
                }
                commandParam_ = input.readMessage(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.PARSER, extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(commandParam_);
                  // buildPartial is used because the merged value need not be complete at this
                  // point.
                  commandParam_ = subBuilder.buildPartial();
                }
                bitField0_ |= 0x00000002;
                break;
              }
              default: {
                if (!parseUnknownField(
                    input, unknownFields, extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_Command_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_Command_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.class, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder.class);
      }

      /**
       * Protobuf enum {@code pocProtocolBuffers.MbssFrame.Command.CMD_ID}
       */
      public enum CMD_ID
          implements ProtocolMessageEnum {
        /**
         * <code>MBSS_CMD_GROUP_START_REQ = 0;</code>
         */
        MBSS_CMD_GROUP_START_REQ(0),
        /**
         * <code>MBSS_CMD_GROUP_START_RSP = 1;</code>
         */
        MBSS_CMD_GROUP_START_RSP(1),
        /**
         * <code>MBSS_CMD_MBUS_SND_NKE_REQ = 2;</code>
         */
        MBSS_CMD_MBUS_SND_NKE_REQ(2),
        /**
         * <code>MBSS_CMD_MBUS_SND_NKE_RSP = 3;</code>
         */
        MBSS_CMD_MBUS_SND_NKE_RSP(3),
        /**
         * <code>MBSS_CMD_MBUS_REQ_UD2_REQ = 4;</code>
         */
        MBSS_CMD_MBUS_REQ_UD2_REQ(4),
        /**
         * <code>MBSS_CMD_MBUS_REQ_UD2_RSP = 5;</code>
         */
        MBSS_CMD_MBUS_REQ_UD2_RSP(5),
        /**
         * <code>MBSS_CMD_MBUS_SND_UD_REQ = 6;</code>
         */
        MBSS_CMD_MBUS_SND_UD_REQ(6),
        /**
         * <code>MBSS_CMD_MBUS_SND_UD_RSP = 7;</code>
         */
        MBSS_CMD_MBUS_SND_UD_RSP(7),
        /**
         * <code>MBSS_CMD_DATE_AND_TIME_SET_REQ = 8;</code>
         */
        MBSS_CMD_DATE_AND_TIME_SET_REQ(8),
        /**
         * <code>MBSS_CMD_DATE_AND_TIME_SET_RSP = 9;</code>
         */
        MBSS_CMD_DATE_AND_TIME_SET_RSP(9),
        /**
         * <code>MBSS_CMD_RADIAN_READ_REQ = 10;</code>
         */
        MBSS_CMD_RADIAN_READ_REQ(10),
        /**
         * <code>MBSS_CMD_RADIAN_READ_RSP = 11;</code>
         */
        MBSS_CMD_RADIAN_READ_RSP(11),
        /**
         * <code>MBSS_CMD_WMBUS_RX_ENABLE_REQ = 12;</code>
         */
        MBSS_CMD_WMBUS_RX_ENABLE_REQ(12),
        /**
         * <code>MBSS_CMD_WMBUS_RX_ENABLE_RSP = 13;</code>
         */
        MBSS_CMD_WMBUS_RX_ENABLE_RSP(13),
        /**
         * <code>MBSS_CMD_WMBUS_RX_IND = 14;</code>
         */
        MBSS_CMD_WMBUS_RX_IND(14),
        /**
         * <code>MBSS_CMD_WMBUS_DISABLED_IND = 15;</code>
         */
        MBSS_CMD_WMBUS_DISABLED_IND(15),
        /**
         * <code>MBSS_CMD_WMBUS_DISABLE_REQ = 16;</code>
         */
        MBSS_CMD_WMBUS_DISABLE_REQ(16),
        /**
         * <code>MBSS_CMD_WMBUS_DISABLE_RSP = 17;</code>
         */
        MBSS_CMD_WMBUS_DISABLE_RSP(17),
        /**
         * The eighteen identifiers use numbers 0 to 17 with no gaps, so each constant's ordinal
         * equals its number; getValueDescriptor and valueOf(EnumValueDescriptor) rely on
         * declaration order matching the descriptor's value order.
         */
        ;

        /**
         * <code>MBSS_CMD_GROUP_START_REQ = 0;</code>
         */
        public static final int MBSS_CMD_GROUP_START_REQ_VALUE = 0;
        /**
         * <code>MBSS_CMD_GROUP_START_RSP = 1;</code>
         */
        public static final int MBSS_CMD_GROUP_START_RSP_VALUE = 1;
        /**
         * <code>MBSS_CMD_MBUS_SND_NKE_REQ = 2;</code>
         */
        public static final int MBSS_CMD_MBUS_SND_NKE_REQ_VALUE = 2;
        /**
         * <code>MBSS_CMD_MBUS_SND_NKE_RSP = 3;</code>
         */
        public static final int MBSS_CMD_MBUS_SND_NKE_RSP_VALUE = 3;
        /**
         * <code>MBSS_CMD_MBUS_REQ_UD2_REQ = 4;</code>
         */
        public static final int MBSS_CMD_MBUS_REQ_UD2_REQ_VALUE = 4;
        /**
         * <code>MBSS_CMD_MBUS_REQ_UD2_RSP = 5;</code>
         */
        public static final int MBSS_CMD_MBUS_REQ_UD2_RSP_VALUE = 5;
        /**
         * <code>MBSS_CMD_MBUS_SND_UD_REQ = 6;</code>
         */
        public static final int MBSS_CMD_MBUS_SND_UD_REQ_VALUE = 6;
        /**
         * <code>MBSS_CMD_MBUS_SND_UD_RSP = 7;</code>
         */
        public static final int MBSS_CMD_MBUS_SND_UD_RSP_VALUE = 7;
        /**
         * <code>MBSS_CMD_DATE_AND_TIME_SET_REQ = 8;</code>
         */
        public static final int MBSS_CMD_DATE_AND_TIME_SET_REQ_VALUE = 8;
        /**
         * <code>MBSS_CMD_DATE_AND_TIME_SET_RSP = 9;</code>
         */
        public static final int MBSS_CMD_DATE_AND_TIME_SET_RSP_VALUE = 9;
        /**
         * <code>MBSS_CMD_RADIAN_READ_REQ = 10;</code>
         */
        public static final int MBSS_CMD_RADIAN_READ_REQ_VALUE = 10;
        /**
         * <code>MBSS_CMD_RADIAN_READ_RSP = 11;</code>
         */
        public static final int MBSS_CMD_RADIAN_READ_RSP_VALUE = 11;
        /**
         * <code>MBSS_CMD_WMBUS_RX_ENABLE_REQ = 12;</code>
         */
        public static final int MBSS_CMD_WMBUS_RX_ENABLE_REQ_VALUE = 12;
        /**
         * <code>MBSS_CMD_WMBUS_RX_ENABLE_RSP = 13;</code>
         */
        public static final int MBSS_CMD_WMBUS_RX_ENABLE_RSP_VALUE = 13;
        /**
         * <code>MBSS_CMD_WMBUS_RX_IND = 14;</code>
         */
        public static final int MBSS_CMD_WMBUS_RX_IND_VALUE = 14;
        /**
         * <code>MBSS_CMD_WMBUS_DISABLED_IND = 15;</code>
         */
        public static final int MBSS_CMD_WMBUS_DISABLED_IND_VALUE = 15;
        /**
         * <code>MBSS_CMD_WMBUS_DISABLE_REQ = 16;</code>
         */
        public static final int MBSS_CMD_WMBUS_DISABLE_REQ_VALUE = 16;
        /**
         * <code>MBSS_CMD_WMBUS_DISABLE_RSP = 17;</code>
         */
        public static final int MBSS_CMD_WMBUS_DISABLE_RSP_VALUE = 17;


        /**
         * Returns the wire number stored at construction, which is what writers and setCmdId use.
         */
        public final int getNumber() {
          return value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static CMD_ID valueOf(int value) {
          // Gives the same result as forNumber, including null for numbers without a constant.
          return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static CMD_ID forNumber(int value) {
          // Returns null, not an exception, for numbers outside 0 to 17, for example forNumber(18)
          // or forNumber(-1); callers must handle the null.
          switch (value) {
            case 0: return MBSS_CMD_GROUP_START_REQ;
            case 1: return MBSS_CMD_GROUP_START_RSP;
            case 2: return MBSS_CMD_MBUS_SND_NKE_REQ;
            case 3: return MBSS_CMD_MBUS_SND_NKE_RSP;
            case 4: return MBSS_CMD_MBUS_REQ_UD2_REQ;
            case 5: return MBSS_CMD_MBUS_REQ_UD2_RSP;
            case 6: return MBSS_CMD_MBUS_SND_UD_REQ;
            case 7: return MBSS_CMD_MBUS_SND_UD_RSP;
            case 8: return MBSS_CMD_DATE_AND_TIME_SET_REQ;
            case 9: return MBSS_CMD_DATE_AND_TIME_SET_RSP;
            case 10: return MBSS_CMD_RADIAN_READ_REQ;
            case 11: return MBSS_CMD_RADIAN_READ_RSP;
            case 12: return MBSS_CMD_WMBUS_RX_ENABLE_REQ;
            case 13: return MBSS_CMD_WMBUS_RX_ENABLE_RSP;
            case 14: return MBSS_CMD_WMBUS_RX_IND;
            case 15: return MBSS_CMD_WMBUS_DISABLED_IND;
            case 16: return MBSS_CMD_WMBUS_DISABLE_REQ;
            case 17: return MBSS_CMD_WMBUS_DISABLE_RSP;
            default: return null;
          }
        }

        public static Internal.EnumLiteMap<CMD_ID>
            internalGetValueMap() {
          return internalValueMap;
        }
        /**
         * Number-to-constant lookup object the library uses when it resolves enum numbers for this
         * type; it delegates to forNumber and so also yields null for unlisted numbers.
         */
        private static final Internal.EnumLiteMap<
            CMD_ID> internalValueMap =
              new Internal.EnumLiteMap<CMD_ID>() {
                @Override
                public CMD_ID findValueByNumber(int number) {
                  return CMD_ID.forNumber(number);
                }
              };

        public final Descriptors.EnumValueDescriptor
            getValueDescriptor() {
          // Indexes the descriptor's values by ordinal, which works only while constants keep the
          // descriptor's order.
          return getDescriptor().getValues().get(ordinal());
        }
        @Override
        public final Descriptors.EnumDescriptor
            getDescriptorForType() {
          return getDescriptor();
        }
        public static final Descriptors.EnumDescriptor
            getDescriptor() {
          // CMD_ID is the first enum type nested in Command's descriptor, hence index 0.
          return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * values() returns a new array on every call, so it is copied once here and reused by
         * valueOf(EnumValueDescriptor).
         */
        private static final CMD_ID[] VALUES = values();

        public static CMD_ID valueOf(
            Descriptors.EnumValueDescriptor desc) {
          // Rejects a descriptor from another enum type, since its index would otherwise pick an
          // unrelated constant from this array.
          if (desc.getType() != getDescriptor()) {
            throw new IllegalArgumentException(
              "EnumValueDescriptor is not for this type.");
          }
          return VALUES[desc.getIndex()];
        }

        private final int value;

        CMD_ID(int value) {
          this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:pocProtocolBuffers.MbssFrame.Command.CMD_ID)
      }

      /**
       * Has-bits: 0x1 for cmdId, 0x2 for commandParam.
       */
      private int bitField0_;
      public static final int CMDID_FIELD_NUMBER = 1;
      /**
       * The raw enum number; the parser and setCmdId both store only numbers that have a constant.
       */
      private int cmdId_;
      /**
       * <code>required .pocProtocolBuffers.MbssFrame.Command.CMD_ID cmdId = 1;</code>
       * @return Whether the cmdId field is set.
       */
      @Override public boolean hasCmdId() {
        return ((bitField0_ & 0x00000001) != 0);
      }
      /**
       * <code>required .pocProtocolBuffers.MbssFrame.Command.CMD_ID cmdId = 1;</code>
       * @return The cmdId.
       */
      @Override public CMD_ID getCmdId() {
        // Falls back to MBSS_CMD_GROUP_START_REQ when the number has no constant, the same
        // constant an unset field returns, so hasCmdId is the only way to tell an unset identifier
        // from that value.
        @SuppressWarnings("deprecation")
        CMD_ID result = CMD_ID.valueOf(cmdId_);
        return result == null ? CMD_ID.MBSS_CMD_GROUP_START_REQ : result;
      }

      public static final int COMMANDPARAM_FIELD_NUMBER = 2;
      /**
       * Null until a parse or build assigns it; the getters below substitute the default
       * CommandParam.
       */
      private com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam commandParam_;
      /**
       * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
       * @return Whether the commandParam field is set.
       */
      @Override
      public boolean hasCommandParam() {
        return ((bitField0_ & 0x00000002) != 0);
      }
      /**
       * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
       * @return The commandParam.
       */
      @Override
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam getCommandParam() {
        // Does not return null: an absent parameter reads as an empty CommandParam with every
        // field unset.
        return commandParam_ == null ? com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.getDefaultInstance() : commandParam_;
      }
      /**
       * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
       */
      @Override
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParamOrBuilder getCommandParamOrBuilder() {
        return commandParam_ == null ? com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.getDefaultInstance() : commandParam_;
      }

      private byte memoizedIsInitialized = -1;
      /**
       * A Command is complete only when both cmdId and commandParam are present; the answer is
       * cached in memoizedIsInitialized. The nested CommandParam is not inspected, and its own
       * check returns true in every case.
       */
      @Override
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        if (!hasCmdId()) {
          memoizedIsInitialized = 0;
          return false;
        }
        if (!hasCommandParam()) {
          memoizedIsInitialized = 0;
          return false;
        }
        memoizedIsInitialized = 1;
        return true;
      }

      /**
       * Writes cmdId as varint field 1 and the parameter as length-prefixed field 2, then unknown
       * fields, which include any unlisted cmdId numbers kept there during parsing.
       */
      @Override
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        if (((bitField0_ & 0x00000001) != 0)) {
          output.writeEnum(1, cmdId_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
          // writeMessage writes the nested message's serialized size as the length prefix, then
          // its body, so the nested size cache is used here.
          output.writeMessage(2, getCommandParam());
        }
        unknownFields.writeTo(output);
      }

      /**
       * Example: cmdId 14 with an empty but present parameter costs 1 tag + 1 value byte for the
       * enum and 1 tag + 1 length + 0 body bytes for the message, 4 bytes in all.
       */
      @Override
      public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) != 0)) {
          size += CodedOutputStream
            .computeEnumSize(1, cmdId_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
          size += CodedOutputStream
            .computeMessageSize(2, getCommandParam());
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
      }

      @Override
      public boolean equals(final Object obj) {
        if (obj == this) {
         return true;
        }
        if (!(obj instanceof com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command)) {
          return super.equals(obj);
        }
        com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command other = (com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command) obj;

        if (hasCmdId() != other.hasCmdId()) return false;
        if (hasCmdId()) {
          // Compares the raw numbers directly, avoiding the enum lookup and its fallback constant.
          if (cmdId_ != other.cmdId_) return false;
        }
        if (hasCommandParam() != other.hasCommandParam()) return false;
        if (hasCommandParam()) {
          if (!getCommandParam()
              .equals(other.getCommandParam())) return false;
        }
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
      }

      @Override
      public int hashCode() {
        if (memoizedHashCode != 0) {
          return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasCmdId()) {
          hash = (37 * hash) + CMDID_FIELD_NUMBER;
          // Mixes in the raw number, consistent with equals.
          hash = (53 * hash) + cmdId_;
        }
        if (hasCommandParam()) {
          hash = (37 * hash) + COMMANDPARAM_FIELD_NUMBER;
          hash = (53 * hash) + getCommandParam().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
      }

      /**
       * The in-memory overloads reject input lacking cmdId or commandParam with
       * InvalidProtocolBufferException, because the parser's parseFrom checks required fields
       * after parsing.
       */
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(InputStream input)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseDelimitedFrom(InputStream input)
          throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(
          CodedInputStream input)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }
      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      @Override
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }
      public static Builder newBuilder(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }
      @Override
      public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
      }

      @Override
      protected Builder newBuilderForType(
          BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Protobuf type {@code pocProtocolBuffers.MbssFrame.Command}
       */
      public static final class Builder extends
          GeneratedMessageV3.Builder<Builder> implements
          // @@protoc_insertion_point(builder_implements:pocProtocolBuffers.MbssFrame.Command)
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder {
        public static final Descriptors.Descriptor
            getDescriptor() {
          return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_Command_descriptor;
        }

        @Override
        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
          return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_Command_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.class, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder.class);
        }

        // Construct using com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.newBuilder()
        private Builder() {
          maybeForceBuilderInitialization();
        }

        private Builder(
            BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        /**
         * Creates the nested field builder up front only when the base class's
         * alwaysUseFieldBuilders flag is set; otherwise it is created lazily by
         * getCommandParamFieldBuilder.
         */
        private void maybeForceBuilderInitialization() {
          if (com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.alwaysUseFieldBuilders) {
            getCommandParamFieldBuilder();
          }
        }
        /**
         * Zeroes cmdId and drops commandParam, either by nulling the plain field or by clearing
         * the nested field builder, and clears both has-bits.
         */
        @Override
        public Builder clear() {
          super.clear();
          cmdId_ = 0;
          bitField0_ = (bitField0_ & ~0x00000001);
          if (commandParamBuilder_ == null) {
            commandParam_ = null;
          } else {
            commandParamBuilder_.clear();
          }
          bitField0_ = (bitField0_ & ~0x00000002);
          return this;
        }

        @Override
        public Descriptors.Descriptor
            getDescriptorForType() {
          return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_Command_descriptor;
        }

        @Override
        public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command getDefaultInstanceForType() {
          return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.getDefaultInstance();
        }

        /**
         * Throws UninitializedMessageException when cmdId or commandParam was never set;
         * buildPartial returns such a message without complaint.
         */
        @Override
        public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command build() {
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }

        /**
         * cmdId_ is copied even when unset, where it is 0; commandParam is copied only when
         * present, taken from whichever of the plain field or the nested field builder currently
         * holds it.
         */
        @Override
        public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command buildPartial() {
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command result = new com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((from_bitField0_ & 0x00000001) != 0)) {
            to_bitField0_ |= 0x00000001;
          }
          result.cmdId_ = cmdId_;
          if (((from_bitField0_ & 0x00000002) != 0)) {
            if (commandParamBuilder_ == null) {
              result.commandParam_ = commandParam_;
            } else {
              // Building the nested field builder here means changes made through a builder
              // returned by getCommandParamBuilder are captured in this result.
              result.commandParam_ = commandParamBuilder_.build();
            }
            to_bitField0_ |= 0x00000002;
          }
          result.bitField0_ = to_bitField0_;
          onBuilt();
          return result;
        }

        @Override
        public Builder clone() {
          return super.clone();
        }
        @Override
        public Builder setField(
            Descriptors.FieldDescriptor field,
            Object value) {
          return super.setField(field, value);
        }
        @Override
        public Builder clearField(
            Descriptors.FieldDescriptor field) {
          return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
            Descriptors.OneofDescriptor oneof) {
          return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
            Descriptors.FieldDescriptor field,
            int index, Object value) {
          return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
            Descriptors.FieldDescriptor field,
            Object value) {
          return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
          if (other instanceof com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command) {
            return mergeFrom((com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        /**
         * Overwrites cmdId when other has one and merges, rather than replaces, the parameter
         * message, then merges unknown fields.
         */
        public Builder mergeFrom(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command other) {
          if (other == com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.getDefaultInstance()) return this;
          if (other.hasCmdId()) {
            setCmdId(other.getCmdId());
          }
          if (other.hasCommandParam()) {
            mergeCommandParam(other.getCommandParam());
          }
          this.mergeUnknownFields(other.unknownFields);
          onChanged();
          return this;
        }

        /**
         * Same rule as the message: both fields must be present. Nothing is cached because a
         * builder's contents can change between calls.
         */
        @Override
        public final boolean isInitialized() {
          if (!hasCmdId()) {
            return false;
          }
          if (!hasCommandParam()) {
            return false;
          }
          return true;
        }

        /**
         * As in CommandParam.Builder, data read before a parse failure is merged in before the
         * exception leaves this method.
         */
        @Override
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command) e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        /**
         * Has-bits: 0x1 for cmdId, 0x2 for commandParam; no list bits are needed because this type
         * has no repeated field.
         */
        private int bitField0_;

        private int cmdId_ = 0;
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.Command.CMD_ID cmdId = 1;</code>
         * @return Whether the cmdId field is set.
         */
        @Override public boolean hasCmdId() {
          return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.Command.CMD_ID cmdId = 1;</code>
         * @return The cmdId.
         */
        @Override
        public CMD_ID getCmdId() {
          @SuppressWarnings("deprecation")
          CMD_ID result = CMD_ID.valueOf(cmdId_);
          return result == null ? CMD_ID.MBSS_CMD_GROUP_START_REQ : result;
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.Command.CMD_ID cmdId = 1;</code>
         * @param value The cmdId to set.
         * @return This builder for chaining.
         */
        public Builder setCmdId(CMD_ID value) {
          // Null is refused; the constant's number is stored, so only listed identifiers can be
          // set this way.
          if (value == null) {
            throw new NullPointerException();
          }
          bitField0_ |= 0x00000001;
          cmdId_ = value.getNumber();
          onChanged();
          return this;
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.Command.CMD_ID cmdId = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearCmdId() {
          bitField0_ = (bitField0_ & ~0x00000001);
          cmdId_ = 0;
          onChanged();
          return this;
        }

        /**
         * The parameter lives in one of two places: commandParam_ while commandParamBuilder_ is
         * null, or inside commandParamBuilder_ once getCommandParamFieldBuilder has run, after
         * which commandParam_ is left null.
         */
        private com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam commandParam_;
        private SingleFieldBuilderV3<
            com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.Builder, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParamOrBuilder> commandParamBuilder_;
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
         * @return Whether the commandParam field is set.
         */
        public boolean hasCommandParam() {
          return ((bitField0_ & 0x00000002) != 0);
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
         * @return The commandParam.
         */
        public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam getCommandParam() {
          // Reads from whichever holder is active and falls back to the default instance when
          // nothing is stored.
          if (commandParamBuilder_ == null) {
            return commandParam_ == null ? com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.getDefaultInstance() : commandParam_;
          } else {
            return commandParamBuilder_.getMessage();
          }
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
         */
        public Builder setCommandParam(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam value) {
          // On the plain path null is refused here; otherwise the value goes to the nested field
          // builder's setMessage. Either way the has-bit is set afterwards.
          if (commandParamBuilder_ == null) {
            if (value == null) {
              throw new NullPointerException();
            }
            commandParam_ = value;
            onChanged();
          } else {
            commandParamBuilder_.setMessage(value);
          }
          bitField0_ |= 0x00000002;
          return this;
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
         */
        public Builder setCommandParam(
            com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.Builder builderForValue) {
          // Calls builderForValue.build() first, which for CommandParam cannot fail on missing
          // fields because it has no required ones.
          if (commandParamBuilder_ == null) {
            commandParam_ = builderForValue.build();
            onChanged();
          } else {
            commandParamBuilder_.setMessage(builderForValue.build());
          }
          bitField0_ |= 0x00000002;
          return this;
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
         */
        public Builder mergeCommandParam(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam value) {
          // If a non-default parameter is already present, the two are merged field by field into
          // a new message; otherwise value simply replaces it. For example an existing {rssi=5}
          // merged with {address=7} gives {rssi=5, address=7}, and a value carrying rssi=9 would
          // override the 5.
          if (commandParamBuilder_ == null) {
            if (((bitField0_ & 0x00000002) != 0) &&
                commandParam_ != null &&
                commandParam_ != com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.getDefaultInstance()) {
              commandParam_ =
                com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.newBuilder(commandParam_).mergeFrom(value).buildPartial();
            } else {
              commandParam_ = value;
            }
            onChanged();
          } else {
            commandParamBuilder_.mergeFrom(value);
          }
          bitField0_ |= 0x00000002;
          return this;
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
         */
        public Builder clearCommandParam() {
          // Removes the parameter from whichever holder is active and clears the has-bit, so
          // build() fails until a parameter is set again.
          if (commandParamBuilder_ == null) {
            commandParam_ = null;
            onChanged();
          } else {
            commandParamBuilder_.clear();
          }
          bitField0_ = (bitField0_ & ~0x00000002);
          return this;
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
         */
        public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.Builder getCommandParamBuilder() {
          // Marks the field present before returning the nested builder, so merely asking for it
          // makes commandParam count as set even if nothing is changed through it.
          bitField0_ |= 0x00000002;
          onChanged();
          return getCommandParamFieldBuilder().getBuilder();
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
         */
        public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParamOrBuilder getCommandParamOrBuilder() {
          // Returns the nested field builder's live view while it exists, otherwise the stored
          // message or the default instance.
          if (commandParamBuilder_ != null) {
            return commandParamBuilder_.getMessageOrBuilder();
          } else {
            return commandParam_ == null ?
                com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.getDefaultInstance() : commandParam_;
          }
        }
        /**
         * <code>required .pocProtocolBuffers.MbssFrame.CommandParam commandParam = 2;</code>
         */
        private SingleFieldBuilderV3<
            com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.Builder, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParamOrBuilder> 
            getCommandParamFieldBuilder() {
          // Created on first need and seeded with the current value and this builder as its
          // parent; commandParam_ is then cleared and every later access goes through
          // commandParamBuilder_.
          if (commandParamBuilder_ == null) {
            commandParamBuilder_ = new SingleFieldBuilderV3<
                com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParam.Builder, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandParamOrBuilder>(
                    getCommandParam(),
                    getParentForChildren(),
                    isClean());
            commandParam_ = null;
          }
          return commandParamBuilder_;
        }
        @Override
        public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
          return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
          return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:pocProtocolBuffers.MbssFrame.Command)
      }

      // @@protoc_insertion_point(class_scope:pocProtocolBuffers.MbssFrame.Command)
      private static final com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command DEFAULT_INSTANCE;
      static {
        // Empty command with neither field set; it fails isInitialized, so it cannot pass through
        // build().
        DEFAULT_INSTANCE = new com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command();
      }

      public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      @Deprecated public static final Parser<Command>
          PARSER = new AbstractParser<Command>() {
        @Override
        public Command parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          // Each parse creates a new Command through the private reading constructor, without the
          // required-field check.
          return new Command(input, extensionRegistry);
        }
      };

      public static Parser<Command> parser() {
        return PARSER;
      }

      @Override
      public Parser<Command> getParserForType() {
        return PARSER;
      }

      @Override
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
      }

    }

    /**
     * Has-bits of the frame; only 0x1, for version, is used.
     */
    private int bitField0_;
    public static final int VERSION_FIELD_NUMBER = 1;
    /**
     * A uint32 kept in a signed int, so values of 2^31 and up appear negative in Java.
     */
    private int version_;
    /**
     * <code>required uint32 version = 1;</code>
     * @return Whether the version field is set.
     */
    @Override
    public boolean hasVersion() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>required uint32 version = 1;</code>
     * @return The version.
     */
    @Override
    public int getVersion() {
      return version_;
    }

    public static final int COMMAND_FIELD_NUMBER = 2;
    /**
     * The empty list or a list frozen by parsing or by Builder.buildPartial, returned directly by
     * the getters below without copying.
     */
    private java.util.List<com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command> command_;
    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    @Override
    public java.util.List<com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command> getCommandList() {
      return command_;
    }
    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    @Override
    public java.util.List<? extends com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder> 
        getCommandOrBuilderList() {
      // The same list viewed as CommandOrBuilder; a Command is itself a CommandOrBuilder, so no
      // conversion or copy is made.
      return command_;
    }
    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    @Override
    public int getCommandCount() {
      return command_.size();
    }
    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    @Override
    public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command getCommand(int index) {
      return command_.get(index);
    }
    /**
     * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
     */
    @Override
    public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder getCommandOrBuilder(
        int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to getCommandCount()-1.
      return command_.get(index);
    }

    private byte memoizedIsInitialized = -1;
    /**
     * A frame is complete when version is present and every Command in the list has both its
     * fields; an empty command list passes. The result is cached in memoizedIsInitialized either
     * way.
     */
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasVersion()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Stops at the first incomplete command; each Command caches its own answer, so repeated
      // checks stay cheap.
      for (int i = 0; i < getCommandCount(); i++) {
        if (!getCommand(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes version if present, then each command as its own length-prefixed field 2 in list
     * order, then unknown fields.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (((bitField0_ & 0x00000001) != 0)) {
        output.writeUInt32(1, version_);
      }
      for (int i = 0; i < command_.size(); i++) {
        output.writeMessage(2, command_.get(i));
      }
      unknownFields.writeTo(output);
    }

    /**
     * Example: version 1 and one command whose size is 4 bytes cost 2 bytes for version plus 1 tag
     * + 1 length + 4 body bytes for the command, 8 in all; the total is cached in memoizedSize.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) != 0)) {
        size += CodedOutputStream
          .computeUInt32Size(1, version_);
      }
      for (int i = 0; i < command_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(2, command_.get(i));
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    /**
     * Frames are equal when version has the same presence and value, the command lists are equal
     * in the same order, and the unknown fields match.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame)) {
        return super.equals(obj);
      }
      com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame other = (com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame) obj;

      if (hasVersion() != other.hasVersion()) return false;
      if (hasVersion()) {
        if (getVersion()
            != other.getVersion()) return false;
      }
      // List equality calls each Command's equals in turn, so the same commands in another order
      // make the frames unequal.
      if (!getCommandList()
          .equals(other.getCommandList())) return false;
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    /**
     * Same scheme as Command: descriptor, version if present, the command list if non-empty, then
     * unknown fields, cached in memoizedHashCode.
     */
    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      if (hasVersion()) {
        hash = (37 * hash) + VERSION_FIELD_NUMBER;
        hash = (53 * hash) + getVersion();
      }
      if (getCommandCount() > 0) {
        hash = (37 * hash) + COMMAND_FIELD_NUMBER;
        hash = (53 * hash) + getCommandList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * The in-memory overloads fail with InvalidProtocolBufferException when version is missing or
     * any command lacks cmdId or commandParam, since the parser checks required fields after a
     * full parse.
     */
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length and then one frame of that size, so frames can be sent back to back on
     * one stream; returns null when the stream is already at its end.
     */
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // The default instance gets a bare builder; any other frame is merged in, and the builder
      // copies a shared command list before its first write.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code pocProtocolBuffers.MbssFrame}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:pocProtocolBuffers.MbssFrame)
        com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrameOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.class, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Builder.class);
      }

      // Construct using com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Switches to field-builder mode at construction only when the base class's
       * alwaysUseFieldBuilders flag is set.
       */
      private void maybeForceBuilderInitialization() {
        if (com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.alwaysUseFieldBuilders) {
          getCommandFieldBuilder();
        }
      }
      /**
       * Resets version and empties the command list; with a field builder present the list is
       * cleared inside it instead of being replaced.
       */
      @Override
      public Builder clear() {
        super.clear();
        version_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        if (commandBuilder_ == null) {
          command_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          commandBuilder_.clear();
        }
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.internal_static_pocProtocolBuffers_MbssFrame_descriptor;
      }

      @Override
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame getDefaultInstanceForType() {
        return com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.getDefaultInstance();
      }

      /**
       * Fails with UninitializedMessageException if version is unset or any command lacks cmdId or
       * commandParam; buildPartial skips that check.
       */
      @Override
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame build() {
        com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies version with its has-bit, then takes the command list from the plain list or from
       * the field builder, whichever is active.
       */
      @Override
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame buildPartial() {
        com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame result = new com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.version_ = version_;
          to_bitField0_ |= 0x00000001;
        }
        if (commandBuilder_ == null) {
          if (((bitField0_ & 0x00000002) != 0)) {
            // Freezes the private list and clears the mutable bit, so the message and this builder
            // share the list until the builder's next write, when ensureCommandIsMutable copies
            // it.
            command_ = java.util.Collections.unmodifiableList(command_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.command_ = command_;
        } else {
          // The repeated field builder builds any nested command builders it holds and returns the
          // resulting list of messages.
          result.command_ = commandBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        if (other instanceof com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame) {
          return mergeFrom((com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Copies version when other has one and appends other's commands after this builder's own,
       * then merges unknown fields.
       */
      public Builder mergeFrom(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame other) {
        if (other == com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.getDefaultInstance()) return this;
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        // Plain-list mode: adopt other's frozen list if this one is empty, otherwise copy and
        // append.
        if (commandBuilder_ == null) {
          if (!other.command_.isEmpty()) {
            if (command_.isEmpty()) {
              command_ = other.command_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensureCommandIsMutable();
              command_.addAll(other.command_);
            }
            onChanged();
          }
        } else {
          if (!other.command_.isEmpty()) {
            // Field-builder mode holding nothing: the empty field builder is discarded and other's
            // list adopted as a plain list, with a new field builder only if
            // alwaysUseFieldBuilders is set; otherwise other's commands are appended into the
            // field builder.
            if (commandBuilder_.isEmpty()) {
              commandBuilder_.dispose();
              commandBuilder_ = null;
              command_ = other.command_;
              bitField0_ = (bitField0_ & ~0x00000002);
              commandBuilder_ = 
                com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.alwaysUseFieldBuilders ?
                   getCommandFieldBuilder() : null;
            } else {
              commandBuilder_.addAllMessages(other.command_);
            }
          }
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * Same rule as the message, recomputed on each call because the builder's contents can
       * change.
       */
      @Override
      public final boolean isInitialized() {
        if (!hasVersion()) {
          return false;
        }
        for (int i = 0; i < getCommandCount(); i++) {
          if (!getCommand(i).isInitialized()) {
            return false;
          }
        }
        return true;
      }

      /**
       * Data read before a parse failure is merged into this builder in the finally block before
       * the exception is rethrown.
       */
      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * 0x1 is the version has-bit; 0x2 means command_ is a private ArrayList this builder may
       * write.
       */
      private int bitField0_;

      private int version_ ;
      /**
       * <code>required uint32 version = 1;</code>
       * @return Whether the version field is set.
       */
      @Override
      public boolean hasVersion() {
        return ((bitField0_ & 0x00000001) != 0);
      }
      /**
       * <code>required uint32 version = 1;</code>
       * @return The version.
       */
      @Override
      public int getVersion() {
        return version_;
      }
      /**
       * <code>required uint32 version = 1;</code>
       * @param value The version to set.
       * @return This builder for chaining.
       */
      public Builder setVersion(int value) {
        // Any int is stored; version is required, so build() fails until this has been called or a
        // merge supplied a version.
        bitField0_ |= 0x00000001;
        version_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required uint32 version = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearVersion() {
        // After clearing, build() throws until version is set again, because the field is
        // required.
        bitField0_ = (bitField0_ & ~0x00000001);
        version_ = 0;
        onChanged();
        return this;
      }

      private java.util.List<com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command> command_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write for the command list, as for mbusFrameData in CommandParam.Builder; it is
       * called only on paths where commandBuilder_ is null.
       */
      private void ensureCommandIsMutable() {
        if (!((bitField0_ & 0x00000002) != 0)) {
          command_ = new java.util.ArrayList<com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command>(command_);
          bitField0_ |= 0x00000002;
         }
      }

      /**
       * When non-null it owns the command list and command_ is null; each command accessor below
       * checks it first.
       */
      private RepeatedFieldBuilderV3<
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder> commandBuilder_;

      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public java.util.List<com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command> getCommandList() {
        // A read-only view in plain mode, or the field builder's message list in field-builder
        // mode.
        if (commandBuilder_ == null) {
          return java.util.Collections.unmodifiableList(command_);
        } else {
          return commandBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public int getCommandCount() {
        if (commandBuilder_ == null) {
          return command_.size();
        } else {
          return commandBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command getCommand(int index) {
        if (commandBuilder_ == null) {
          return command_.get(index);
        } else {
          return commandBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public Builder setCommand(
          int index, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command value) {
        // Replaces the entry at index, which must already exist; null is refused on the plain
        // path.
        if (commandBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureCommandIsMutable();
          command_.set(index, value);
          onChanged();
        } else {
          commandBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public Builder setCommand(
          int index, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder builderForValue) {
        // builderForValue.build() runs before the list is touched, so a Command missing cmdId or
        // commandParam throws here and the list stays unchanged.
        if (commandBuilder_ == null) {
          ensureCommandIsMutable();
          command_.set(index, builderForValue.build());
          onChanged();
        } else {
          commandBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public Builder addCommand(com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command value) {
        // Appends without checking that the command is complete; build() of the frame performs
        // that check later.
        if (commandBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureCommandIsMutable();
          command_.add(value);
          onChanged();
        } else {
          commandBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public Builder addCommand(
          int index, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command value) {
        // Inserts before index; an index equal to the current count appends, and a larger one
        // throws IndexOutOfBoundsException.
        if (commandBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureCommandIsMutable();
          command_.add(index, value);
          onChanged();
        } else {
          commandBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public Builder addCommand(
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder builderForValue) {
        if (commandBuilder_ == null) {
          ensureCommandIsMutable();
          command_.add(builderForValue.build());
          onChanged();
        } else {
          commandBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public Builder addCommand(
          int index, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder builderForValue) {
        if (commandBuilder_ == null) {
          ensureCommandIsMutable();
          command_.add(index, builderForValue.build());
          onChanged();
        } else {
          commandBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public Builder addAllCommand(
          Iterable<? extends com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command> values) {
        // Copies the values in; the library helper throws NullPointerException for a null element.
        if (commandBuilder_ == null) {
          ensureCommandIsMutable();
          AbstractMessageLite.Builder.addAll(
              values, command_);
          onChanged();
        } else {
          commandBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public Builder clearCommand() {
        // Resets to the shared empty list in plain mode rather than clearing a list that might be
        // shared with a built frame.
        if (commandBuilder_ == null) {
          command_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          commandBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public Builder removeCommand(int index) {
        // Removes the entry at index and shifts later ones down; IndexOutOfBoundsException if
        // index is out of range.
        if (commandBuilder_ == null) {
          ensureCommandIsMutable();
          command_.remove(index);
          onChanged();
        } else {
          commandBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder getCommandBuilder(
          int index) {
        // Switches to field-builder mode if needed and returns a live builder for the entry; edits
        // through it appear in the next frame built from this builder.
        return getCommandFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder getCommandOrBuilder(
          int index) {
        // Plain mode returns the stored Command; field-builder mode returns either a message or a
        // live nested builder for that entry.
        if (commandBuilder_ == null) {
          return command_.get(index);  } else {
          return commandBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public java.util.List<? extends com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder> 
           getCommandOrBuilderList() {
        if (commandBuilder_ != null) {
          return commandBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(command_);
        }
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder addCommandBuilder() {
        // Appends an empty Command and returns its builder, switching to field-builder mode; the
        // new entry fails build() until cmdId and commandParam are set on it.
        return getCommandFieldBuilder().addBuilder(
            com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.getDefaultInstance());
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder addCommandBuilder(
          int index) {
        return getCommandFieldBuilder().addBuilder(
            index, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.getDefaultInstance());
      }
      /**
       * <code>repeated .pocProtocolBuffers.MbssFrame.Command command = 2;</code>
       */
      public java.util.List<com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder> 
           getCommandBuilderList() {
        // Returns live builders for every entry, switching to field-builder mode first.
        return getCommandFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilderV3<
          com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder> 
          getCommandFieldBuilder() {
        // On first use, hands the current list and its mutable flag to a new repeated field
        // builder and nulls command_. Within this class the only way back to plain mode is
        // mergeFrom adopting another frame's list into an empty field builder.
        if (commandBuilder_ == null) {
          commandBuilder_ = new RepeatedFieldBuilderV3<
              com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.Command.Builder, com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame.CommandOrBuilder>(
                  command_,
                  ((bitField0_ & 0x00000002) != 0),
                  getParentForChildren(),
                  isClean());
          command_ = null;
        }
        return commandBuilder_;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:pocProtocolBuffers.MbssFrame)
    }

    // @@protoc_insertion_point(class_scope:pocProtocolBuffers.MbssFrame)
    private static final com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame DEFAULT_INSTANCE;
    static {
      // Empty frame with version unset, so it fails isInitialized and cannot pass through build().
      DEFAULT_INSTANCE = new com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame();
    }

    public static com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    @Deprecated public static final Parser<MbssFrame>
        PARSER = new AbstractParser<MbssFrame>() {
      @Override
      public MbssFrame parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Each parse creates a new MbssFrame through the private reading constructor; required
        // fields are checked later by the library's parseFrom.
        return new MbssFrame(input, extensionRegistry);
      }
    };

    public static Parser<MbssFrame> parser() {
      return PARSER;
    }

    @Override
    public Parser<MbssFrame> getParserForType() {
      return PARSER;
    }

    @Override
    public com.prividex.mbssproto.mbssbuffers_v2.MbssProtosV2.MbssFrame getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Descriptors and accessor tables for the three message types, assigned once in the static block
   * below and read by each class's getDescriptor and internalGetFieldAccessorTable.
   */
  private static final Descriptors.Descriptor
    internal_static_pocProtocolBuffers_MbssFrame_descriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_pocProtocolBuffers_MbssFrame_fieldAccessorTable;
  private static final Descriptors.Descriptor
    internal_static_pocProtocolBuffers_MbssFrame_Command_descriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_pocProtocolBuffers_MbssFrame_Command_fieldAccessorTable;
  private static final Descriptors.Descriptor
    internal_static_pocProtocolBuffers_MbssFrame_CommandParam_descriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_pocProtocolBuffers_MbssFrame_CommandParam_fieldAccessorTable;

  /**
   * Schema of the whole file; the descriptors of the three messages and of CMD_ID are reached
   * through it.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final, but assigned only once, in the static block that follows.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema passed unchanged to the library; its field numbers and types must agree
    // with the tags handled by the parsing and writing code above, since reflection and the
    // base-class equals read the descriptor instead of that code.
    String[] descriptorData = {
      "\n\rmbss_v2.proto\022\022pocProtocolBuffers\"\321\t\n" +
      "\tMbssFrame\022\017\n\007version\030\001 \002(\r\0226\n\007command\030\002" +
      " \003(\0132%.pocProtocolBuffers.MbssFrame.Comm" +
      "and\032\313\005\n\007Command\022;\n\005cmdId\030\001 \002(\0162,.pocPro" +
      "tocolBuffers.MbssFrame.Command.CMD_ID\022@\n" +
      "\014commandParam\030\002 \002(\0132*.pocProtocolBuffer" +
      "s.MbssFrame.CommandParam\"\300\004\n\006CMD_ID\022\034\n\030M" +
      "BSS_CMD_GROUP_START_REQ\020\000\022\034\n\030MBSS_CMD_GR" +
      "OUP_START_RSP\020\001\022\035\n\031MBSS_CMD_MBUS_SND_NKE" +
      "_REQ\020\002\022\035\n\031MBSS_CMD_MBUS_SND_NKE_RSP\020\003\022\035\n" +
      "\031MBSS_CMD_MBUS_REQ_UD2_REQ\020\004\022\035\n\031MBSS_CMD" +
      "_MBUS_REQ_UD2_RSP\020\005\022\034\n\030MBSS_CMD_MBUS_SND" +
      "_UD_REQ\020\006\022\034\n\030MBSS_CMD_MBUS_SND_UD_RSP\020\007\022" +
      "\"\n\036MBSS_CMD_DATE_AND_TIME_SET_REQ\020\010\022\"\n\036M" +
      "BSS_CMD_DATE_AND_TIME_SET_RSP\020\t\022\034\n\030MBSS_" +
      "CMD_RADIAN_READ_REQ\020\n\022\034\n\030MBSS_CMD_RADIAN" +
      "_READ_RSP\020\013\022 \n\034MBSS_CMD_WMBUS_RX_ENABLE_" +
      "REQ\020\014\022 \n\034MBSS_CMD_WMBUS_RX_ENABLE_RSP\020\r\022\031" +
      "\n\025MBSS_CMD_WMBUS_RX_IND\020\016\022\037\n\033MBSS_CMD_WM" +
      "BUS_DISABLED_IND\020\017\022\036\n\032MBSS_CMD_WMBUS_DIS" +
      "ABLE_REQ\020\020\022\036\n\032MBSS_CMD_WMBUS_DISABLE_RSP" +
      "\020\021\032\254\003\n\014CommandParam\022\023\n\013cmdReqFlags\030\001 \001(" +
      "\r\022\025\n\rcmdResultCode\030\002 \001(\r\022\017\n\007address\030\003 \001" +
      "(\r\022\016\n\006cmdCnt\030\004 \001(\r\022\023\n\013maxDuration\030\005 \001(\r\022" +
      "\f\n\004rssi\030\006 \001(\r\022\021\n\tmbusFrame\030\007 \001(\f\022\023\n\013rea" +
      "dOptions\030\010 \001(\r\022\027\n\017addressWildcard\030\t \001(\f\022" +
      "\025\n\rmbusLocalTime\030\n \001(\007\022\026\n\016deviceEntryLen" +
      "\030\013 \001(\r\022\023\n\013deviceEntry\030\014 \001(\f\022\020\n\010retryErr\030" +
      "\r \001(\r\022\020\n\010retryMax\030\016 \001(\r\022\021\n\tretryBusy\030\017 \001" +
      "(\r\022\022\n\nretryDelay\030\020 \001(\r\022\024\n\014retryProfile\030\021" +
      " \001(\r\022\036\n\026maxEnableTimeInSeconds\030\022 \001(\r\022\025\n\r" +
      "mbusFrameData\030\023 \003(\f\022\017\n\007refTime\030\024 \001(\rB5\n%" +
      "com.prividex.mbssproto.mbssbuffers_v2B\014Mbs" +
      "sProtosV2"
    };
    // Builds the file descriptor with no dependencies, as the empty array shows; an exception here
    // would make initialization of this class fail.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    // MbssFrame is taken as the first top-level message type in the file.
    internal_static_pocProtocolBuffers_MbssFrame_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The camel-case names let the table locate methods such as hasVersion and getVersion by
    // reflection; their order must match the message's field order.
    internal_static_pocProtocolBuffers_MbssFrame_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_pocProtocolBuffers_MbssFrame_descriptor,
        new String[] { "Version", "Command", });
    // Command is the first nested type of MbssFrame and CommandParam the second; the get(0) and
    // get(1) lookups depend on that order.
    internal_static_pocProtocolBuffers_MbssFrame_Command_descriptor =
      internal_static_pocProtocolBuffers_MbssFrame_descriptor.getNestedTypes().get(0);
    internal_static_pocProtocolBuffers_MbssFrame_Command_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_pocProtocolBuffers_MbssFrame_Command_descriptor,
        new String[] { "CmdId", "CommandParam", });
    internal_static_pocProtocolBuffers_MbssFrame_CommandParam_descriptor =
      internal_static_pocProtocolBuffers_MbssFrame_descriptor.getNestedTypes().get(1);
    // Twenty names, one per CommandParam field in field-number order, from CmdReqFlags for field 1
    // to RefTime for field 20.
    internal_static_pocProtocolBuffers_MbssFrame_CommandParam_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_pocProtocolBuffers_MbssFrame_CommandParam_descriptor,
        new String[] { "CmdReqFlags", "CmdResultCode", "Address", "CmdCnt", "MaxDuration", "Rssi", "MbusFrame", "ReadOptions", "AddressWildcard", "MbusLocalTime", "DeviceEntryLen", "DeviceEntry", "RetryErr", "RetryMax", "RetryBusy", "RetryDelay", "RetryProfile", "MaxEnableTimeInSeconds", "MbusFrameData", "RefTime", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
