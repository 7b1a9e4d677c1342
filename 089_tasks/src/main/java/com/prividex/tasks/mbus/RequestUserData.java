package com.prividex.tasks.mbus;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prividex.mbsscodec.commands.MbssCodecFrame;
import com.prividex.mbsscodec.commands.req.MbssMbusReqUd2Req;
import com.prividex.mbsscodec.commands.rsp.MbssMbusReqUd2Rsp;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.MbusFrame;
import com.prividex.tasks.api.FeedbackConsumer;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.RxStatus;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

import java.util.ArrayList;

/**
 * Class implementing CMD REQ-UD2 (Request User Data class 2).
 */
public class RequestUserData implements MBusCommand {

	/* Consumers for data received */
	private final FeedbackConsumer<DecodingResult, Boolean> resultConsumer;
	/**
	 * Optional; when null, raw frames are not passed on.
	 */
	private final FeedbackConsumer<byte[], Boolean> rawResultConsumer;
	
	/* Maximum number of expected frames */
    private int myMaxFrames;

    /* Toggle FCB bit */
    private boolean toggleFcb = true;

    /**
     * Contructor for the RequestUserData class
     *
     * @param result
     */
    public RequestUserData(final FeedbackConsumer<DecodingResult, Boolean> result) {
        // Defaults: no raw consumer, at most one frame, FCB toggled.
        this(result, null, 1, true);
    }

    /**
     * Contructor for the RequestUserData class
     *
     * @param result
     * @param raw
     * @param maxFrames
     */
    public RequestUserData(final FeedbackConsumer<DecodingResult, Boolean> result, final FeedbackConsumer<byte[], Boolean> raw, final int maxFrames) {
    	this(result, raw, maxFrames, true);
    }

    /**
     * Contructor for the RequestUserData class
     *
     * @param result
     * @param raw
     * @param maxFrames
     * @param toggleFcb
     */
    public RequestUserData(final FeedbackConsumer<DecodingResult, Boolean> result, final FeedbackConsumer<byte[], Boolean> raw, final int maxFrames, boolean toggleFcb) {
        this.resultConsumer = result;
        this.rawResultConsumer = raw;
        this.myMaxFrames = maxFrames;
        this.toggleFcb = toggleFcb;
    }

    /**
     * Contructor for the RequestUserData class
     *
     * @param feedbackConsumer
     * @param toggleFcb
     */
    public RequestUserData(final FeedbackConsumer<DecodingResult, Boolean> feedbackConsumer, boolean toggleFcb) {
        this(feedbackConsumer, null, 1, toggleFcb);
    }

    /**
     * Execute the request
     * {@inheritDoc}
     */
	@Override
	public void execute(MBusConnection connection) throws ConnectionNotAvailableExecption {
    	// Over an MBSS websocket the gateway fetches up to myMaxFrames frames in a single request,
    	// and each frame is decoded here.
    	if (connection instanceof WsMbssConnection) {
    		WsMbssConnection mbssConn = (WsMbssConnection) connection;
        	MbssMbusReqUd2Req req = new MbssMbusReqUd2Req(myMaxFrames);
        	MbssCodecFrame reqFrame = new MbssCodecFrame(req);
        	try {
				MbssCodecFrame resFrame = mbssConn.getMbssConnection().send(reqFrame, 0);
				// Only the first command of the response is read and cast to the REQ-UD2 response.
				MbssMbusReqUd2Rsp rsp = (MbssMbusReqUd2Rsp)resFrame.getCommands().get(0);
				for (byte[] frameBytes : rsp.getMbusFrames()) {
					MbusFrame frame = new MbusFrame();
					DecodingResult decodedResult = frame.yieldResult(frameBytes);
					// Stops at the first frame that either consumer rejects; a null consumer
					// counts as accepting.
					if ((resultConsumer == null || resultConsumer.accept(decodedResult)) && (rawResultConsumer == null || rawResultConsumer.accept(frameBytes))) {
						continue;
					}
					else {
						break;
					}
				}
			} catch (InvalidProtocolBufferException | InterruptedException e) {
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				e.printStackTrace();
				// A failed MBSS exchange is reported to the consumer as an empty DecodingResult.
				if (resultConsumer != null) {
					resultConsumer.accept(new DecodingResult(new ArrayList<>(), null, null));
				}
			}
    	}
    	else {
    		executeOnMbus(connection);
    	}
	}

	protected void executeOnMbus(MBusConnection connection) throws ConnectionNotAvailableExecption {
        ReceiveResult result = null;
        int iCount = 0;
        boolean bLastFrameFoundInternal = false;

        // Get first data request response
        result = connection.receive(0, toggleFcb);

        // A failed, null or empty first reply is reported to the consumer as an empty
        // DecodingResult.
        if (RxStatus.OK.equals(result.getStatus()) && result.getPdu() != null && result.getPdu().length > 0) {
            do {
                bLastFrameFoundInternal = false;
                // Decode data as per DIN EN 13757-3
                if (resultConsumer != null) {
                    MbusFrame frame = new MbusFrame();
                    DecodingResult decodedResult = frame.yieldResult(result.getPdu());
                    // A trailing byte 31 (0x1F) means more data follows in further frames
                    if (result.getPdu()[result.getPdu().length-1] == 31) {
                        bLastFrameFoundInternal = true;
                    }
                    // A consumer returning false stops reading even when more frames are
                    // signalled.
                    if (!resultConsumer.accept(decodedResult)) {
                        bLastFrameFoundInternal = false;
                    }
                    // If consumer exists, pass on the data
                    if (rawResultConsumer != null) {
                        // Its return value is ignored here, unlike on the MBSS path.
                        rawResultConsumer.accept(result.getPdu());
                    }
                    if (bLastFrameFoundInternal) {
                        // Get next data request response
                        result = connection.receive(0);
                    }
                }
                // Counts frames processed; with myMaxFrames set to 1, no follow-up frame is read
                // even if one is fetched.
                iCount++;
            } while (bLastFrameFoundInternal &&
            		iCount < myMaxFrames &&
		            RxStatus.OK.equals(result.getStatus()) &&
                    result.getPdu() != null &&
                    result.getPdu().length > 0);
        } else {
            if (resultConsumer != null) {
                resultConsumer.accept(new DecodingResult(new ArrayList<>(), null, null));
                // If consumer exists, pass on the data
                if (rawResultConsumer != null) {
                    // The PDU passed on may be null or empty here.
                    rawResultConsumer.accept(result.getPdu());
                }
            }
        }
    }

}
