package com.altario.stubserver;

/** One answer of the stand-in server: turns a matched request into a reply. */
public interface Route {
    Reply handle(Call call) throws Exception;
}
