/*
 * A Super CSV cell processor that turns a cell's text into a Codec through CodecFactory and passes
 * the codec to the next processor in the chain.
 */
package com.prividex.mbuscodec.decoding.body.drh.vib.dao;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.codec.CodecFactory;

import org.supercsv.cellprocessor.CellProcessorAdaptor;
import org.supercsv.util.CsvContext;

/**
 * The Class ParseMbusCodec converts the symbolic name to binary M-Bus coding.
 */
public final class ParseMbusCodec extends CellProcessorAdaptor {

   @Override
   public <T> T execute(final Object value, final CsvContext context) {
      // Null cells are rejected before the factory is called.
      validateInputNotNull(value, context);
      final Codec<?> codec = CodecFactory.createCodec(value.toString());
      return next.execute(codec, context);
   }
}
