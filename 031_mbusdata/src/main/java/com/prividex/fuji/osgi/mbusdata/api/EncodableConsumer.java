/*
 * Receiver for an Encodable value passed in through one setter.
 */
package com.prividex.fuji.osgi.mbusdata.api;

import com.prividex.mbuscodec.encoding.Encodable;

public interface EncodableConsumer {

    public void setEncodable(Encodable encodable);

}
