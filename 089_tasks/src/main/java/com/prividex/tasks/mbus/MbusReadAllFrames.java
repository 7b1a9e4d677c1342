package com.prividex.tasks.mbus;

import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.encoder.Encoder739;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.FeedbackConsumer;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.MBusRawSource;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.AbstractMBusDeviceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * download all record from meter decode the recors and store them in an internal
 * datastructure
 * 
 * 
 */
public class MbusReadAllFrames extends AbstractMBusDeviceTask implements
		TwoWayMBusDeviceTask, MBusDataSource, MBusRawSource, RawFrameProvider {

	private static final Logger LOG = LoggerFactory
			.getLogger(MbusReadAllFrames.class);

	private List<Class<? extends DeviceConnection>> supportedConnList;

	private TaskStatus status = TaskStatus.UNDONE;

	private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();

	private List<DecodingResult> frameResults = new ArrayList<DecodingResult>();
	private List<byte[]> rawResults = new ArrayList<byte[]>();

	private List<MBusCommand> commands = new ArrayList<MBusCommand>();
	private boolean commandReady = false;

	/**
	 * set when the device changed, so the queued end commands are still sent in ERROR state
	 */
	private boolean sendEndAfterError = false;

	/* configuration */
	/**
	 * appreset the task should send
	 */
	private Integer myAppReset = null;

	/**
	 * records to send as an access record
	 */
	private Collection<IMbusRecord> myAccessRight;

	/**
	 * how many frames I want to get back
	 */
	private int myMaxFrames;

	private int frameCount = 0;

	/**
	 * my position in the stack. We initialize the command stack lazy this one
	 * is not volatile, init have to happen in the main worker thread
	 */
	private int index = 0;

	/**
	 * ambiguous id , if it was defined i should compare to the devices id next
	 * search devices should be ignored run
	 */
	private String deviceId;

	/**
	 * By default the reading ends with an application reset with no argument. setEndCommands
	 * replaces this default.
	 */
	MBusCommand[] defaultEndCommands = { new SendApplicationReset() };
	private Collection<MBusCommand> endCommands = Arrays.asList(defaultEndCommands);

	/**
	 * reads all records without appreset and access code
	 */
	public MbusReadAllFrames() {
		this((Integer) null);
	}

	/**
	 * reads all records with the defined appreset
	 * 
	 * @param appReset
	 */
	public MbusReadAllFrames(Integer appReset) {
		this(appReset, null, Integer.MAX_VALUE);
	}

	/**
	 * reads all records with defined access code
	 * 
	 * @param accessRight
	 */
	public MbusReadAllFrames(Collection<IMbusRecord> accessRight) {
		this((Integer) null, accessRight);
	}

	/**
	 * reads all records with the defined appreset and access code
	 * 
	 * @param appReset
	 * @param accessRight
	 */
	public MbusReadAllFrames(Integer appReset,
			Collection<IMbusRecord> accessRight) {
		this(appReset, accessRight, Integer.MAX_VALUE);
	}

	/**
	 * reads maxFrames with defined appreset and access code
	 * 
	 * @param appReset
	 * @param accessRight
	 */
	public MbusReadAllFrames(Integer appReset,
			Collection<IMbusRecord> accessRight, int maxFrames) {
		this(appReset, accessRight, maxFrames, null);
	}

	/**
	 * reads maxFrames with defined appreset and access code
	 * 
	 * @param appReset
	 * @param accessRight
	 */
	public MbusReadAllFrames(Integer appReset,
			Collection<IMbusRecord> accessRight, int maxFrames, String devId) {
		super();
		// dropSet is static, so every constructor call adds to the shared set. Being a set, it
		// ignores the repeats.
		dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
		dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));
		dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());
		myAppReset = appReset;
		myAccessRight = accessRight;
		myMaxFrames = maxFrames;

		supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);
		supportedConnList.add(MBusConnection.class);

		deviceId = devId;
		LOG.debug("Create with DeviceId {}", deviceId);
	}

	public final List<Class<? extends DeviceConnection>> getConnectionTypes() {
		return supportedConnList;
	}

	/**
	 * The collection is copied, so later changes to the caller's collection do not affect the
	 * queued commands. Passing null throws.
	 */
	public void setEndCommands(Collection<? extends MBusCommand> commands) {
		endCommands = new ArrayList<MBusCommand>(commands.size());
		endCommands.addAll(commands);
	}

	/**
	 * This rebuilds the command list from scratch. The commands list and index are reset here.
	 */
	public void undoWork() {
		super.undoWork();
		status = TaskStatus.UNDONE;
		frameResults.clear();
		rawResults.clear();
		commands.clear();
		index = 0;
		sendEndAfterError = false;
		initMBusCommands();
		commandReady = true;
		errors.clear();
	}

	public final List<TaskWarning> getWarnings(Map<String, DeviceOption<?>> options) {
		return new ArrayList<TaskWarning>();
	}

	public final int getSearchOrder() {
		return 0;
	}

	@Override
	public final String toString() {
		return this.getClass().getName();
	}

	public final boolean isValidDeviceIdentification(String deviceIdentification) {
		return true;
	}

	@Override
	public final KnownDevice getKnownDevice() {
		return KnownDevice.UNKNOWN.instance;
	}

	public final String getAgent() {
		return null;
	}

	public final String getDeviceIdentification() {
		return null;
	}

	/**
	 * add the raw result if the task is undone, done or in progress
	 */
	protected final void acceptResult(byte[] raw) {
		LOG.debug("Got raw results " + raw);
		if (TaskStatus.UNDONE.equals(status) || TaskStatus.DONE.equals(status)
				|| TaskStatus.IN_PROGRESS.equals(status)) {
			rawResults.add(raw);
			LOG.debug("raw results has now {} frames", rawResults.size());
		} else {
			LOG.debug("Task is not in undone or done state, raw results not added");
		}
	}

	/**
	 * add the decode result
	 * 
	 * @return false if the device changed or the task is not undone or in
	 *         progress
	 */
	protected final boolean acceptResult(DecodingResult p) {
		LOG.debug("Got results {}", p);
		// Empty frames are reported as accepted without counting them, so the read goes on.
		if (p == null || p.getDecoded() == null || p.getDecoded().size() == 0) {
			LOG.debug("Results is empty or null");
			return true;
		} else {
			frameCount++;
			// The first non-empty frame fixes the device identity. Every later frame must match
			// it, and otherwise the task aborts with ERROR.
			if (deviceId == null) {
				deviceId = (new DirectMBusDevice(p.getDecoded()))
						.getFullIdentification();
				LOG.debug("DeviceId was null, set to {}", deviceId);
			} else {
				String tmpId = (new DirectMBusDevice(p.getDecoded()))
						.getFullIdentification();
				if (!tmpId.equals(deviceId)) {
					// device changed, we report this case as an error
					commands.clear();
					index = 0;
					endMBusCommands();
					setStatus(TaskStatus.ERROR);
					sendEndAfterError = true;
					LOG.error("Device changed during the read, expect :"
							+ deviceId + " but got : " + tmpId);
					return false;
				}
			}
			// Frames arriving after the task has left UNDONE or IN_PROGRESS are not stored, and
			// returning false tells the requester to stop.
			if (TaskStatus.UNDONE.equals(status)
					|| TaskStatus.IN_PROGRESS.equals(status)) {
				frameResults.add(p);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * @return a hash map containing the wrapped data returned by this task
	 */
	public HashMap<String, IMbusRecord> getResults() {
		HashMap<String, IMbusRecord> myData = new HashMap<String, IMbusRecord>();
		for (DecodingResult dr : frameResults) {
			for (IMbusRecord rec : dr.getDecoded()) {
				// Later frames overwrite earlier records that have the same key string, so the
				// last value read wins.
				myData.put(rec.getKey().toString(), rec);
			}
		}
		return myData;
	}

	/**
	 * @return the results
	 */
	public List<DecodingResult> getFrameResults() {
		return frameResults;
	}

	/**
	 * @return the raw results
	 */
	public List<byte[]> getRawResults() {
		return rawResults;
	}

	public RecordHashSet getMbusRecords() {
		List<IMbusRecord> records = new ArrayList<IMbusRecord>();
		for (DecodingResult dr : frameResults) {
			records.addAll(dr.getDecoded());
		}
		if (records.isEmpty()) {
			return new RecordHashSet();
		} else {
			return new RecordHashSet(records);
		}
	}

	/**
	 * @return a new instance of the encoder
	 */
	protected Encodable getEncoder() {
		return new Encoder739();
	}

	/**
	 * lazy init of the mbus Commands
	 */
	private final void initMBusCommands() {
		// The command order is: optional application reset, optional access-code write, data read,
		// then drop-access and end commands.
		if (myAppReset != null) {
			commands.add(new SendApplicationReset(myAppReset.byteValue()));
		}

		if (myAccessRight != null) {

			Encodable e = getEncoder();
			Iterable<byte[]> frame = e.yieldRaws(new RecordHashSet(myAccessRight));
			// The access records are sent as a single SND_UD, with their encoded data blocks
			// concatenated after the 0x51 CI byte.
			byte[] ci = new byte[] { (byte) 0x51 };
			byte[] pdu = ci;
			for (byte[] rec : frame) {
				pdu = ByteUtils.concat(pdu, rec);
			}
			commands.add(new SendUserData(pdu));

		}
		nextFrameMBusCommands();
		endMBusCommands();
	}

	private final void nextFrameMBusCommands() {
		// A single request command reads up to myMaxFrames frames. The two callbacks store the
		// decoded and raw results.
		commands.add(new RequestUserData(
				new FeedbackConsumer<DecodingResult, Boolean>() {
					public Boolean accept(DecodingResult p) {
						return acceptResult(p);
					}
				}, new FeedbackConsumer<byte[], Boolean>() {
					public Boolean accept(byte[] raw) {
						acceptResult(raw);
						return true;
					}
				}, myMaxFrames));
	}

	/**
	 * keys to drop if we send access code
	 */
	static Set<IMbusKey> dropSet = new HashSet<IMbusKey>();

	/**
	 * records that drop further access to the meter
	 */
	protected Collection<IMbusRecord> dropAccessRights() {
		Collection<IMbusRecord> ret = new ArrayList<IMbusRecord>();
		LOG.debug("Drop access");
		// Access is dropped only when it was granted, by writing FFFFFFFF to the installer
		// password record.
		if (myAccessRight != null) {
			LOG.debug("Add record");
			ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_323
					.getKey(), "FFFFFFFF"));
		}
		return ret;
	}

	/**
	 * mbus commands send in the end of the reading
	 */
	private final void endMBusCommands() {
		Encodable e = getEncoder();
		LOG.debug("endCommands len "
				+ (endCommands != null ? endCommands.size() : "null"));
		if (myAccessRight != null) {// we had to send access code so drop it
			Iterable<byte[]> accessrec = e.yieldRaws(new RecordHashSet(
					dropAccessRights()));
			byte[] ci = new byte[] { (byte) 0x51 };
			byte[] pdu = ci;
			for (byte[] rec : accessrec) {
				pdu = ByteUtils.concat(pdu, rec);
			}
			LOG.debug("Drop access len {}", pdu.length);
			// A length of 1 means that only the CI byte is present and nothing was encoded, so no
			// frame is sent.
			if (pdu.length > 1)
				commands.add(new SendUserData(pdu));
		}
		commands.addAll(endCommands);
	}

	@Override
	protected Class<?>[] getStaticRules() {
		return null;
	}

	@Override
	public TaskStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public int getPendingCommandCount() {
		if (TaskStatus.UNDONE.equals(getStatus())
				|| TaskStatus.IN_PROGRESS.equals(getStatus())
				|| (sendEndAfterError && TaskStatus.ERROR.equals(getStatus()))) {
			return getTotalCommandCount() - index;
		} else {
			return 0;
		}
	}

	public int getTotalCommandCount() {
		initIfNeeded();
		return commands.size();
	}

	public MBusCommand getNextBusCommand() {
		initIfNeeded();
		if (index < getTotalCommandCount()
				&& (TaskStatus.UNDONE.equals(getStatus()) || TaskStatus.IN_PROGRESS
						.equals(getStatus())
						|| (sendEndAfterError && TaskStatus.ERROR.equals(getStatus()))))
			return commands.get(index++);
		else
			return null;
	}

	/**
	 * Commands are built once on first use. Calling initMBusCommands again would append a second
	 * full set.
	 */
	private void initIfNeeded() {
		if (!commandReady) {
			initMBusCommands();
		}
		commandReady = true;
	}

	@Override
	public Map<Integer, List<byte[]>> getRawFrameData() {
		Map<Integer, List<byte[]>> ret = new HashMap<Integer, List<byte[]>>();
		// The application reset value is the map key, and it is null when no reset was configured.
		ret.put(this.myAppReset, getRawResults());
		return ret;
	}
}
