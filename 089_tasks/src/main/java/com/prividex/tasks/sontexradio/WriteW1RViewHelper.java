/*
 * Reuses the read-side W1 view helper for the W1 write agent and overrides only how a transformer
 * is chosen for a MIME type.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.supercomw1.SupercomW1;

import java.io.InputStream;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(value = {SupercomW1.class})
@ForAgent(value = {WriteW1RTaskFactory.AGENT})
public class WriteW1RViewHelper extends ReadW1RViewHelper {

    public static final String EXPORT_FILE_TAG = "W1R-write";
    static final Logger LOG = LoggerFactory.getLogger(WriteW1RViewHelper.class);

    @Override
    protected TaskTransformer fromTransformer(final String mime, final Transformer t, final Mapper<String, InputStream> mapper) {
        // Only HTML display is supported, through a simple display transformer bound to the write
        // agent; every other MIME type yields null and the mapper is never consulted.
        if ("text/html".equals(mime)) {
            return new SimpleDisplayTaskTransformer(t, WriteW1RTaskFactory.AGENT);
        }
        return null;
    }
}
