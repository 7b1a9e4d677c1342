/*
 * Reuses the read-side W2 view helper for the W2 write agent, changing only how a transformer is
 * picked for a MIME type.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.supercomw2.SupercomW2;

import java.io.InputStream;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(value = {SupercomW2.class})
@ForAgent(value = {WriteW2RTaskFactory.AGENT})
public class WriteW2RViewHelper extends ReadW2RViewHelper {

    public static final String EXPORT_FILE_TAG = "W2R-write";
    static final Logger LOG = LoggerFactory.getLogger(WriteW2RViewHelper.class);

    @Override
    protected TaskTransformer fromTransformer(final String mime, final Transformer t, final Mapper<String, InputStream> mapper) {
        // HTML gets a simple display transformer tied to the write agent; any other MIME type
        // returns null without using the mapper.
        if ("text/html".equals(mime)) {
            return new SimpleDisplayTaskTransformer(t, WriteW2RTaskFactory.AGENT);
        }
        return null;
    }
}
