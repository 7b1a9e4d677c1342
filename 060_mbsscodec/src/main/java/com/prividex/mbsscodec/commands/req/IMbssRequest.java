package com.prividex.mbsscodec.commands.req;

import java.util.Set;

public interface IMbssRequest {

    // cmd_req_flags bit masks:
    // bit 0: continue with the next command when one fails
    // bit 1: send progress reports
    // bit 4: report all successes in the response
    // bit 5: report the last success in the response
    // bit 6: report all failures in the response
    // bit 7: report the last failure in the response
    enum RequestFlags {
        /**
         * Bits 2 and 3 have no flag here.
         */
        CONTINUE_TO_NEXT_WHEN_FAIL(0x01), SEND_PROGRESS(0x02), ALL_SUCCESS_TO_RSP(0x10), LAST_SUCCESS_TO_RSP(
                0x20), ALL_FAIL_TO_RSP(0x40), LAST_FAIL_TO_RSP(0x80);
        private int mask;

        RequestFlags(int mask) {
            this.mask = mask;
        }

        public int getMask() {
            return this.mask;
        }

        public int or(int value) {
            return value | this.mask;
        }

        /**
         * True only when every bit of the mask is set in value.
         */
        public boolean isSet(int value) {
            return (value & this.mask) == this.mask;
        }
    }

    void setCmdReqFlags(int flags);

    void setCmdReqFlags(String flags);

    int getCmdReqFlagsAsInt();

    Set<RequestFlags> getCmdReqFlags();
}
