/*
 * Reads a response body sent in chunked transfer coding: each chunk from IOUtils.getNextChunk is
 * appended until it returns null. The trailer section is then read up to CR LF, parsed, and its
 * headers are added to the inherited header list.
 */
package com.google.code.http4j.impl;

import com.google.code.http4j.Header;
import com.google.code.http4j.StatusLine;
import com.google.code.http4j.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChunkedResponse extends AbstractResponse {
  
  public ChunkedResponse(StatusLine statusLine, List<Header> headers, InputStream in) 
                     throws IOException {
    super(statusLine, headers, in);
  }

  /**
   * {@inheritDoc}
   */
  protected byte[] readEntity(InputStream in) throws IOException {
    byte[] body = readBody(in);
    // Trailers follow the last chunk on the wire, so the body must be consumed before this read.
    readTrailerHeaders(in);
    return body;
  }

  private byte[] readBody(InputStream in) throws IOException {
    // 16384 is only the starting capacity; the buffer grows for larger bodies.
    ByteArrayOutputStream out = new ByteArrayOutputStream(16384);
    for (byte[] chunk = IOUtils.getNextChunk(in); chunk != null; chunk = IOUtils.getNextChunk(in)) {
      out.write(chunk);
    }
    return out.toByteArray();
  }

  private void readTrailerHeaders(InputStream in) throws IOException {
    byte[] buffer = IOUtils.extractByEnd(in, (byte)13, (byte)10);
    List<Header> trailerHeaders = new HeadersParser().parse(buffer);
    headers.addAll(trailerHeaders);
  }
   
}
