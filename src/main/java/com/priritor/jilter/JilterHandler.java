/*
 * Defines the callbacks a mail filter implements, one per protocol step, each returning the status
 * sent back to the MTA, plus two bit masks read during option negotiation.
 */
package com.priritor.jilter;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Properties;

public interface JilterHandler {

    // processes (getSupportedProcesses); the MTA skips the steps not supported
    int PROCESS_CONNECT = 0x01;
    int PROCESS_HELO = 0x02;
    int PROCESS_ENVFROM = 0x04;
    int PROCESS_ENVRCPT = 0x08;
    int PROCESS_HEADER = 0x10;
    int PROCESS_BODY = 0x20;

    JilterStatus connect(String hostname, InetAddress hostaddr, Properties properties);

    JilterStatus helo(String helohost, Properties properties);

    JilterStatus envfrom(String[] argv, Properties properties);

    JilterStatus envrcpt(String[] argv, Properties properties);

    JilterStatus header(String headerf, String headerv);

    JilterStatus eoh();

    /** The buffer is a heap buffer holding exactly the chunk. */
    JilterStatus body(ByteBuffer bodyp);

    JilterStatus eom(JilterEOMActions eomActions, Properties properties);

    JilterStatus abort();

    JilterStatus close();

    /**
     * The PROCESS_ bits of the steps this handler wants; each missing bit makes the processor ask
     * the MTA to skip that step.
     */
    int getSupportedProcesses();

    int getRequiredModifications();
}
