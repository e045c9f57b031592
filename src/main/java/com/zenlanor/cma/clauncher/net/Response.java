/*
 * The status code and raw body bytes that CHttpClient reads from a reply.
 */
package com.zenlanor.cma.clauncher.net;

public class Response {

    public int status;

    public byte[] body;
}
